/*
 * Client hook that decides whether the default held-item layer draws a New Shadow Style entity's
 * main-hand sword. In a first-person pass the default draw is cancelled only while animation props
 * are rendered. In other passes it is cancelled while props render or are hidden. It is kept for
 * the maculation animation or when the katana is drawn or being drawn, and cancelled otherwise.
 * The sword therefore stays hidden while sheathed.
 */
package com.evtenor.kusakabect.mixins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenor.kusakabect.client.KusakabeClientPlayerAnimations;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class KusakabeItemInHandLayerMixin {
	@Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
	private void kusakabeCt$hideDefaultSwordRender(LivingEntity entity, ItemStack stack,
			ItemDisplayContext displayContext,
			HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
		// Entities without a sword-like stack that matches their main-hand item keep the default
		// rendering; the checks below only decide whether that sword is hidden.
		if (entity == null || stack.m_41619_()) {
			return;
		}
		if (!isNewShadowStyle(entity)) {
			return;
		}
		if (!ItemStack.m_41728_(stack, entity.m_21205_())) {
			return;
		}
		if (!KusakabeWeaponHelper.isSwordLike(stack)) {
			return;
		}
		// First-person passes return here, so the hide, maculation and drawn checks below apply
		// only outside first person.
		if (FirstPersonMode.isFirstPersonPass()) {
			if (KusakabeClientPlayerAnimations.shouldRenderAnimationProps(entity.m_19879_())) {
				ci.cancel();
			}
			return;
		}
		if (KusakabeClientPlayerAnimations.shouldRenderAnimationProps(entity.m_19879_())) {
			ci.cancel();
			return;
		}
		if (KusakabeClientPlayerAnimations.shouldHideAnimationProps(entity.m_19879_())) {
			ci.cancel();
			return;
		}
		// During the maculation animation the default sword rendering is kept, even when the
		// katana is not drawn.
		if (KusakabeClientPlayerAnimations.isMaculationAnimation(entity.m_19879_())) {
			return;
		}
		if (KusakabeWeaponHelper.isKatanaDrawn(entity)
				|| KusakabeClientPlayerAnimations.shouldRenderDrawnSword(entity.m_19879_())) {
			return;
		}
		// Reached only when no animation or drawn state applies, so the sheathed sword is not
		// drawn in the hand.
		ci.cancel();
	}

	/**
	 * Same rule as the held-model mixin's check, so the model swap and this layer's hiding apply
	 * to the same entities.
	 */
	private static boolean isNewShadowStyle(LivingEntity entity) {
		if (CursedFateBridge.isKusakabe(entity)) {
			return true;
		}
		if (entity instanceof Player player) {

		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)

				.map(variables -> variables.TextureOveride
						&& "NewShadowStyle".equals(variables.CursedfateTechnique))
				.orElse(false);
		}
		return false;
	}
}
