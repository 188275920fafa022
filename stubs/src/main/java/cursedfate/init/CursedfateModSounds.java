// Stand-in for cursedfate's sound registry: its eight domain music tracks.
package cursedfate.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "cursedfate");
	public static final RegistryObject<SoundEvent> SHRINEMUSIC = sound("shrinemusic");
	public static final RegistryObject<SoundEvent> UNLIMITEDVOIDOST = sound("unlimitedvoidost");
	public static final RegistryObject<SoundEvent> YUTADOMAINOST = sound("yutadomainost");
	public static final RegistryObject<SoundEvent> JOGODOMAINOST = sound("jogodomainost");
	public static final RegistryObject<SoundEvent> SOULSHRINEOST = sound("soulshrineost");
	public static final RegistryObject<SoundEvent> CELESTIALOPERA = sound("celestialopera");
	public static final RegistryObject<SoundEvent> INCOMPLETESHRINE = sound("incompleteshrine");
	public static final RegistryObject<SoundEvent> IDLEDEATHGAMBLEMID = sound("idledeathgamblemid");

	private static RegistryObject<SoundEvent> sound(String name) {
		return REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("cursedfate", name)));
	}
}
