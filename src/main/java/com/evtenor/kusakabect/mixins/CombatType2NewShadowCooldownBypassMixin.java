/*
 * Hooks the combat-type-2 ability key press so that, before the base procedure handles the key,
 * the runtime state prepares a cooldown bypass for the entity's selected ability; the base
 * procedure then runs with that state in place.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;

import cursedfate.procedures.AbilityUseForCombatType2OnKeyPressedProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilityUseForCombatType2OnKeyPressedProcedure.class, remap = false)
abstract class CombatType2NewShadowCooldownBypassMixin {
	/**
	 * Not cancellable: this hook only sets state and never stops the base procedure, so the
	 * preparation always precedes it.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void kusakabe$prepareNewShadowCooldownBypass(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		KusakabeRuntimeState.prepareSelectedNewShadowCooldownBypass(entity);
	}
}
