// Stand-in for cursedfate's client player-animation setup: its own playerAnimator layer cursedfate:player_animation on every player.
package cursedfate.client;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "cursedfate", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CursedfatePlayerAnimations {
	public static final ResourceLocation LAYER = new ResourceLocation("cursedfate", "player_animation");

	private CursedfatePlayerAnimations() {
	}

	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 42, player -> new ModifierLayer<>());
	}
}
