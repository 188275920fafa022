package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.ReturnAbilityMenuDescribsion1Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the head of ReturnAbilityMenuDescribsion1Procedure.execute and asks
 * KusakabeAbilityDescriptionHelper.getMenuDescription for menu entry 1. If that returns a string,
 * the string replaces the procedure's result and the original code is skipped.
 */
@Mixin(value = ReturnAbilityMenuDescribsion1Procedure.class, remap = false)
public class AbilityMenuDescriptionMixin1 {
  @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
  private static void kusakabe$menuDescription(Entity entity, CallbackInfoReturnable<String> cir) {
    String description = KusakabeAbilityDescriptionHelper.getMenuDescription(entity, 1);
    // A null result means no override, so the original procedure runs and supplies its own text.
    if (description != null) {
      cir.setReturnValue(description);
    }
  }
}
