// Stand-in for Forge's ForgeRegistries: the registries mods add to, each wrapping the matching BuiltInRegistries instance.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("item"), BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(new ResourceLocation("sound_event"), BuiltInRegistries.f_256894_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(new ResourceLocation("mob_effect"), BuiltInRegistries.f_256974_);

    private ForgeRegistries() {}

    /** Loader use: every registry, in the order their RegisterEvents are posted. */
    public static List<IForgeRegistry<?>> all() { return List.of(ITEMS, SOUND_EVENTS, MOB_EFFECTS); }
}
