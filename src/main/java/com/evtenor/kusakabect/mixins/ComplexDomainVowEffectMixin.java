/*
 * Suppresses the base vow effect for one ability: at the start of the base ability procedure, if
 * the vow helper says this entity's vow replaces the base effect and the entity is casting ability
 * 14, the base procedure is skipped.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeComplexDomainVowHelper;

import cursedfate.procedures.CEAbilitiesProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CEAbilitiesProcedure.class, remap = false)
public class ComplexDomainVowEffectMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void kusakabe$replaceComplexDomainVow(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// Both conditions must hold; the helper check comes first, so the ability value is read
		// only for entities it accepts. The stored double is truncated, so 14.0 and 14.9 both
		// count as 14, while 13.9 does not.
		if (KusakabeComplexDomainVowHelper.replacesBaseVowEffect(entity)
				&& (int) CursedFateBridge.readDouble(entity, "AbilityToCast") == 14) {
			ci.cancel();
		}
	}
}
