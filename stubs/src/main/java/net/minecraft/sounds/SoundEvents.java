// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays (registered in BuiltInRegistries' SOUND_EVENT).
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_276532_ = register("block.amethyst_block.resonate");

    static {
        // vanilla sounds that callers look up by id in the registry rather than by constant
        for (String id : new String[] {"block.beacon.power_select", "entity.generic.explode", "entity.iron_golem.attack",
                "entity.phantom.flap", "entity.player.attack.crit", "entity.player.attack.knockback", "entity.player.attack.strong",
                "entity.warden.attack_impact", "item.trident.hit", "item.trident.riptide_1"}) register(id);
    }

    private SoundEvents() {}

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation(path);
        return BuiltInRegistries.f_256894_.register(id, SoundEvent.m_262824_(id));
    }
}
