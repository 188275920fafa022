// Stand-in for playerAnimator's AbstractModifier: a change applied to a layer's playback (speed, fade).
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractModifier {
    /** Playback speed factor this modifier applies (1 = none). */
    public float speed() { return 1.0F; }

    public void tick(float speed) {
    }

    /** A finished modifier is dropped by its layer. */
    public boolean isFinished() { return false; }
}
