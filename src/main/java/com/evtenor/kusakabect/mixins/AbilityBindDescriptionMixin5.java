package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.SetAbilityToBind5Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Once SetAbilityToBind5Procedure.execute has run its body, this passes the entity and index 5 to
 * KusakabeAbilityDescriptionHelper.keepCooldownSelectionForDescription. The TAIL position keeps
 * the original binding work ahead of the helper.
 */
@Mixin(value = SetAbilityToBind5Procedure.class, remap = false)
public class AbilityBindDescriptionMixin5 {
  @Inject(method = "execute", at = @At("TAIL"), remap = false)
  private static void keepSelection(Entity entity, CallbackInfo ci) {
    // The 5 selects the fifth bind procedure's slot.
    KusakabeAbilityDescriptionHelper.keepCooldownSelectionForDescription(entity, 5);
  }
}
