// Stand-in for playerAnimator's Ease: easing curves for fades.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    OUTSINE;

    public float apply(float t) {
        return (float) Math.sin(t * Math.PI / 2);
    }
}
