// Stand-in for playerAnimator's Ease: easing curves for fades.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR, OUTSINE;

    public float apply(float t) {
        return this == OUTSINE ? (float) Math.sin(t * Math.PI / 2) : t;
    }
}
