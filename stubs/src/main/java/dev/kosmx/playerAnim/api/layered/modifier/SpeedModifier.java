// Stand-in for playerAnimator's SpeedModifier: scales a layer's playback speed (0 freezes the frame).
package dev.kosmx.playerAnim.api.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public final float speed;

    public SpeedModifier(float speed) { this.speed = speed; }

    @Override
    public float speed() { return speed; }
}
