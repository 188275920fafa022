// Stand-in for playerAnimator's AbstractFadeModifier: blends from a layer's old animation over a number of ticks.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

/**
 * This stub only counts ticks and reports a weight. Unlike playerAnimator's fade modifier, which
 * interpolates bone transforms between the old and new animation, it blends no poses.
 */
public abstract class AbstractFadeModifier extends AbstractModifier {
    private final int length;
    private int elapsed;
    private IAnimation fadingOut;

    protected AbstractFadeModifier(int length) { this.length = Math.max(0, length); }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float weight(float progress) { return ease.apply(progress); }
        };
    }

    /** Weight of the new animation at progress 0..1 of the fade. */
    protected abstract float weight(float progress);

    public float getWeight() { return length == 0 ? 1.0F : weight(Math.min(1.0F, (float) elapsed / length)); }
    public int getLength() { return length; }
    public void setFadingOut(IAnimation old) { fadingOut = old; }
    public boolean isFadingOut() { return fadingOut != null && !isFinished() && fadingOut.isActive(); }

    @Override
    public void tick(float speed) {
        elapsed++;
        if (fadingOut != null) fadingOut.tick(speed);
    }

    @Override
    public boolean isFinished() { return elapsed >= length; }
}
