// Stand-in for Minecraft's MobEffect: a kind of status effect.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffect {
    public MobEffect(MobEffectCategory category, int color) {}

    @Override public String toString() {
        Object id = BuiltInRegistries.f_256974_.m_7981_(this);
        return id != null ? "MobEffect[" + id + "]" : super.toString();
    }
}
