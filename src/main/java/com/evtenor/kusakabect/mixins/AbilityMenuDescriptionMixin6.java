/*
 * Lets the mod supply the menu description for ability slot 6: before the base procedure runs, the
 * helper is asked for slot 6's text, and only a non-null answer replaces the base result.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.ReturnAbilityMenuDescribsion6Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnAbilityMenuDescribsion6Procedure.class, remap = false)
public class AbilityMenuDescriptionMixin6 {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void kusakabe$menuDescription(Entity entity, CallbackInfoReturnable<String> cir) {
		String description = KusakabeAbilityDescriptionHelper.getMenuDescription(entity, 6);
		// A null description means the mod has no override for this entity, so the callback is
		// left untouched and the base procedure computes its own text.
		if (description != null) {
			cir.setReturnValue(description);
		}
	}
}
