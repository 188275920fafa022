/*
 * Handles the first-person hand render for the main hand only, and only when the player passes
 * shouldRender. While animation props are hidden or shown it cancels the hand render outright.
 * Otherwise it draws a sheathe item at a fixed left-hand offset, then cancels the main hand unless
 * the katana is drawn or a sword-draw window is open.
 */
package com.evtenor.kusakabect.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.init.KusakabeModItems;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct", value = Dist.CLIENT)
public final class KusakabeFirstPersonSheatheRenderer {
	private KusakabeFirstPersonSheatheRenderer() {
	}

	@SubscribeEvent
	public static void renderFirstPersonSheathe(RenderHandEvent event) {
		// This filter keeps the sheathe to one draw per frame, not one per hand.
		if (event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}

		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (!shouldRender(player)) {
			return;
		}
		// Both prop checks cancel the whole hand render before the sheathe is drawn, so neither
		// the hand nor the sheathe appears.
		if (KusakabeClientPlayerAnimations.shouldHideAnimationProps(player.m_19879_())) {
			event.setCanceled(true);
			return;
		}
		if (KusakabeClientPlayerAnimations.shouldRenderAnimationProps(player.m_19879_())) {
			event.setCanceled(true);
			return;
		}
		renderLeftHandSheathe(event, player);

		// Hide the vanilla main hand while the katana is still sheathed
		if (!KusakabeWeaponHelper.isKatanaDrawn(player) && !KusakabeClientPlayerAnimations.isSwordDrawWindow(player.m_19879_())) {
			event.setCanceled(true);
		}
	}

	private static void renderLeftHandSheathe(RenderHandEvent event, LocalPlayer player) {
		// Precedence makes this (not maculation and drawn) or shouldRenderDrawnSword, so a drawn
		// katana during maculation shows the full katana unless shouldRenderDrawnSword holds.
		boolean emptySheathe = !KusakabeClientPlayerAnimations.isMaculationAnimation(player.m_19879_())
				&& KusakabeWeaponHelper.isKatanaDrawn(player) || KusakabeClientPlayerAnimations.shouldRenderDrawnSword(player.m_19879_());
		renderLeftHandSheathe(event, player, new ItemStack((emptySheathe
						? KusakabeModItems.KUSAKABE_SHEATHE_EMPTY_VISUAL
						: KusakabeModItems.KUSAKABE_KATANA_VISUAL)
				.get()));
	}

	private static void renderLeftHandSheathe(RenderHandEvent event, LocalPlayer player, ItemStack sheathe) {
		PoseStack poseStack = event.getPoseStack();
		poseStack.m_85836_();
		applyFirstPersonLeftHandTransform(poseStack, event.getEquipProgress());
		Minecraft.m_91087_().f_91063_.f_109055_.m_269530_(
				player,
				sheathe,
				ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
				true,
				poseStack,
				event.getMultiBufferSource(),
				event.getPackedLight());
		poseStack.m_85849_();
	}

	private static void applyFirstPersonLeftHandTransform(PoseStack poseStack, float equipProgress) {
		// The y offset drops with equipProgress: -0.52 at 0 and -1.12 at 1.
		poseStack.m_252880_(-0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
	}

	private static boolean shouldRender(LocalPlayer player) {
		if (player == null || player.m_20145_()) {
			return false;
		}
		if (!player.m_21206_().m_41619_()) {
			return false;
		}
		if (!KusakabeWeaponHelper.hasMainHandSword(player)) {
			return false;
		}
		// Kusakabe players always qualify. Anyone else needs TextureOveride with
		// CursedfateTechnique exactly "NewShadowStyle", and a missing capability gives false.
		if (CursedFateBridge.isKusakabe(player)) {
			return true;
		}

		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(capability -> capability.TextureOveride && "NewShadowStyle".equals(capability.CursedfateTechnique))
				.orElse(false);
	}
}
