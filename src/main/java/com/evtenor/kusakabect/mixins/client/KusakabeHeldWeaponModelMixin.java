/*
 * Client hook that swaps the held sword's model for the mod's katana visuals. After the item
 * renderer chooses a model, a sword-like item matching the main-hand stack of a New Shadow Style
 * entity gets the drawn katana model when the katana is toggled drawn, a draw animation is
 * showing, or the prop layer is rendering the animated katana. Otherwise it gets the sheathed
 * katana model.
 */
package com.evtenor.kusakabect.mixins.client;

import com.evtenor.kusakabect.client.KusakabeAnimationPropLayer;
import com.evtenor.kusakabect.client.KusakabeClientPlayerAnimations;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.init.KusakabeModItems;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemRenderer.class)
public abstract class KusakabeHeldWeaponModelMixin {
	/**
	 * Injected at RETURN, so the base model is computed first and replaced only when every check
	 * below passes.
	 */
	@Inject(method = "getModel", at = @At("RETURN"), cancellable = true)
	private void kusakabeCt$replaceMainHandSword(ItemStack stack, Level level, LivingEntity entity, int seed,
			CallbackInfoReturnable<BakedModel> cir) {
		if (entity == null || stack.m_41619_()) {
			return;
		}
		if (!isNewShadowStyle(entity)) {
			return;
		}
		// Only a stack matching the entity's main-hand item, as ItemStack compares them, and that
		// the weapon helper treats as sword-like is replaced; off-hand items keep their normal
		// model.
		if (!ItemStack.m_41728_(stack, entity.m_21205_()) || !KusakabeWeaponHelper.isSwordLike(stack)) {
			return;
		}
		// Any one of the three sources marks the sword as drawn; with none of them, the sheathed
		// visual is used.
		boolean drawn = isToggledDrawn(entity) || isDrawing(entity)
				|| KusakabeAnimationPropLayer.shouldRenderAnimatedKatana(entity.m_19879_());
		// Looks up the model of the chosen visual item through the client's item model registry.
		BakedModel replacement = Minecraft.m_91087_().m_91291_().m_115103_().m_109394_((drawn ? KusakabeModItems.KUSAKABE_KATANA_DRAWN_VISUAL : KusakabeModItems.KUSAKABE_KATANA_VISUAL).get());
		// If no model is found, the base model stays, rather than returning null.
		if (replacement != null) {
			cir.setReturnValue(replacement);
		}
	}

	/**
	 * Reads the player's KatanaDrawn flag from the capability; non-players and players without the
	 * capability count as not drawn.
	 */
	private static boolean isToggledDrawn(LivingEntity entity) {
		if (entity instanceof Player player) {

		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)

				.map(variables -> variables.KatanaDrawn).orElse(false);
		}
		return false;
	}

	/**
	 * True for Kusakabe entities, or for players whose variables have TextureOveride set and a
	 * technique of exactly "NewShadowStyle" (case-sensitive).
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

	/**
	 * Uses the entity id to ask the animation controller whether a drawn-sword animation is
	 * currently showing.
	 */
	private static boolean isDrawing(LivingEntity entity) {
		return KusakabeClientPlayerAnimations.shouldRenderDrawnSword(entity.m_19879_());
	}
}
