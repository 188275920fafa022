package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.SetAbilityToBind3Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the tail of SetAbilityToBind3Procedure.execute, calls
 * KusakabeAbilityDescriptionHelper.keepCooldownSelectionForDescription with index 3. The call
 * comes after the procedure's own work, so that work is never skipped or reordered.
 */
@Mixin(value = SetAbilityToBind3Procedure.class, remap = false)
public class AbilityBindDescriptionMixin3 {
  @Inject(method = "execute", at = @At("TAIL"), remap = false)
  private static void keepSelection(Entity entity, CallbackInfo ci) {
    // Index 3 matches the third bind procedure only.
    KusakabeAbilityDescriptionHelper.keepCooldownSelectionForDescription(entity, 3);
  }
}
