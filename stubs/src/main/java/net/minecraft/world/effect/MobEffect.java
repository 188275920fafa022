// Stand-in for Minecraft's MobEffect: a kind of status effect.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    /** getCategory */
    public MobEffectCategory m_19483_() { return category; }
    /** getColor */
    public int m_19484_() { return color; }

    @Override public String toString() {
        Object id = BuiltInRegistries.f_256974_.m_7981_(this);
        return id != null ? "MobEffect[" + id + "]" : super.toString();
    }
}
