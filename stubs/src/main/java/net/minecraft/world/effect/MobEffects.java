// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses (registered in BuiltInRegistries' MOB_EFFECT).
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81));
    /** WEAKNESS */
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48));

    private MobEffects() {}

    private static MobEffect register(String path, MobEffect effect) {
        return BuiltInRegistries.f_256974_.register(new ResourceLocation(path), effect);
    }
}
