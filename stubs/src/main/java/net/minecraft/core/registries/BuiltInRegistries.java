// Stand-in for Minecraft's BuiltInRegistries: the static registries (Forge's registries wrap the same instances).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** ITEM */
    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>();
    /** SOUND_EVENT (holds the SoundEvents constants) */
    public static final MappedRegistry<SoundEvent> f_256894_ = new MappedRegistry<>();
    /** MOB_EFFECT (holds the MobEffects constants) */
    public static final MappedRegistry<MobEffect> f_256974_ = new MappedRegistry<>();

    static {
        // vanilla constants register themselves on class init
        Object sound = SoundEvents.f_11736_, effect = MobEffects.f_19597_;
    }

    private BuiltInRegistries() {}
}
