// Stand-in for playerAnimator's ModifierLayer: one animation slot on a player with modifiers (speed, fade) applied in order.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

import java.util.ArrayList;
import java.util.List;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public ModifierLayer() {
    }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) { this.animation = animation; }

    /** The new animation (null = none) takes over, blended in over the fade's length; an old one still playing keeps playing, fading out. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T next) {
        if (fade != null && fade.getLength() > 0) {
            if (animation != null && animation.isActive()) fade.setFadingOut(animation);
            addModifierLast(fade);
        }
        setAnimation(next);
    }

    public void addModifierLast(AbstractModifier modifier) { modifiers.add(modifier); }

    public void removeModifier(int index) { modifiers.remove(index); }

    public AbstractModifier getModifier(int index) { return modifiers.get(index); }

    public int size() { return modifiers.size(); }

    /** Speed from the modifiers (their product). */
    public float speed() {
        float speed = 1.0F;
        for (AbstractModifier m : modifiers) speed *= m.speed();
        return speed;
    }

    @Override
    public boolean isActive() {
        if (animation != null && animation.isActive()) return true;
        for (AbstractModifier m : modifiers)
            if (m instanceof AbstractFadeModifier f && f.isFadingOut()) return true;
        return false;
    }

    @Override
    public void tick(float speed) {
        float s = speed * speed();
        for (AbstractModifier m : modifiers) m.tick(s);
        modifiers.removeIf(AbstractModifier::isFinished);
        if (animation != null) animation.tick(s);
    }
}
