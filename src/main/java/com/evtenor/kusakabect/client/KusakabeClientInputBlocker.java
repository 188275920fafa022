/*
 * Cancels the local player's use and attack key presses on the client. It applies only to players
 * who are Kusakabe or use NewShadowStyle and hold a main-hand sword. A use press is dropped when
 * sword sheathing is turned off and the crosshair hits nothing. An attack press is dropped while
 * the katana is not drawn. Both checks read the synced player-variables capability.
 */
package com.evtenor.kusakabect.client;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct", value = Dist.CLIENT)
public final class KusakabeClientInputBlocker {
	private KusakabeClientInputBlocker() {
	}

	@SubscribeEvent
	public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// Use presses are settled here and return, so only non-use presses go on to the attack and
		// katana checks.
		if (event.isUseItem() && shouldBlockAirSheathe(player)) {
			// Cancelling alone would still swing the hand, so the swing is switched off and two
			// player fields are reset as well.
			event.setSwingHand(false);
			event.setCanceled(true);
			player.f_20911_ = false;
			player.f_20913_ = 0;
			return;
		}
		if (!event.isAttack()) {
			return;
		}
		if (!isSheathedKatana(player)) {
			return;
		}
		event.setSwingHand(false);
		event.setCanceled(true);
		player.f_20911_ = false;
		player.f_20913_ = 0;
	}

	private static boolean shouldBlockAirSheathe(LocalPlayer player) {
		if (player == null || !isNewShadowStyle(player) || !KusakabeWeaponHelper.hasMainHandSword(player)) {
			return false;
		}
		// With no capability attached, sheathing counts as enabled, so nothing is blocked.
		boolean enabled = player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(capability -> capability.SwordSheathingEnabled).orElse(true);
		if (enabled) {
			return false;
		}
		// An edible off-hand item keeps its normal use.
		if (!player.m_21206_().m_41619_() && player.m_21206_().m_41614_()) {
			return false;
		}
		HitResult hit = Minecraft.m_91087_().f_91077_;
		// Blocks only when the crosshair has no hit result or a miss, so using the sword on a
		// block or entity still works.
		return hit == null || hit.m_6662_() == HitResult.Type.MISS;
	}

	private static boolean isSheathedKatana(LocalPlayer player) {
		if (player == null || !isNewShadowStyle(player) || !KusakabeWeaponHelper.hasMainHandSword(player)) {
			return false;
		}
		// A missing capability counts as drawn, which leaves attacks unblocked.
		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(capability -> !capability.KatanaDrawn).orElse(false);
	}

	private static boolean isNewShadowStyle(LocalPlayer player) {
		if (CursedFateBridge.isKusakabe(player)) {
			return true;
		}
		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(capability -> capability.TextureOveride && "NewShadowStyle".equals(capability.CursedfateTechnique)).orElse(false);
	}
}
