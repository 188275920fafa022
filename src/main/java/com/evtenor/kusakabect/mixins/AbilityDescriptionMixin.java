package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets KusakabeAbilityDescriptionHelper.getDescription answer
 * AbilityReturnDescrisionProcedure.execute before its own code runs. A non-null string becomes the
 * return value and cancels the original, while null leaves the original procedure to build the
 * text.
 */
@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityDescriptionMixin {
  @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
  private static void kusakabe$injectDescription(Entity entity, double returntextline, CallbackInfoReturnable<String> cir) {
    // The requested line number is passed through unchanged, so the helper chooses text for the
    // same line the caller asked for.
    String description = KusakabeAbilityDescriptionHelper.getDescription(entity, returntextline);
    if (description != null) {
      cir.setReturnValue(description);
    }
  }
}
