// Stand-in for Minecraft's MobEffectInstance: an effect with a remaining duration and an amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration, amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffect m_19544_() { return effect; }      // getEffect

    /** update: merges a re-applied instance (a stronger amplifier wins; same amplifier keeps the longer duration). */
    public boolean m_19558_(MobEffectInstance other) {
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; return true; }
        if (other.amplifier == amplifier && other.duration > duration) { duration = other.duration; return true; }
        return false;
    }

    /** Counts one tick down (called by the entity each tick); false once expired. */
    public boolean tickDown() { return --duration > 0; }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
