// Stand-in for cursedfate's main mod class: registers its effects and sounds on the mod bus.
package cursedfate;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.init.CursedfateModSounds;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("cursedfate")
public class CursedfateMod {
	public CursedfateMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		CursedfateModMobEffects.REGISTRY.register(bus);
		CursedfateModMobEffects.SELECTIVE_DISABLE_REGISTRY.register(bus);
		CursedfateModSounds.REGISTRY.register(bus);
	}
}
