/*
 * Declares two sound events in the kusakabe_ct namespace through a Forge deferred register. Each
 * supplier runs at registration time and passes SoundEvent.m_262824_ a location built from the
 * same namespace and name.
 */
package com.evtenor.kusakabect.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KusakabeModSounds {
  public static final DeferredRegister<SoundEvent> REGISTRY =
    DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "kusakabe_ct");

  /**
   * The registry name and the ResourceLocation path are written out separately, so a rename has to
   * change both strings together.
   */
  public static final RegistryObject<SoundEvent> MACULATION_MUSIC = REGISTRY.register(
    "maculation_music",
    () -> SoundEvent.m_262824_(new ResourceLocation("kusakabe_ct", "maculation_music"))
  );

  public static final RegistryObject<SoundEvent> MACULATION_VOICE = REGISTRY.register(
    "maculation_voice",
    () -> SoundEvent.m_262824_(new ResourceLocation("kusakabe_ct", "maculation_voice"))
  );

  private KusakabeModSounds() {
  }
}
