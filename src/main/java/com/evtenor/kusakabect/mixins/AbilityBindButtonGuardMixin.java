/*
 * One handler is injected at the head of execute in all eleven ButtonAbilityClick procedures. It
 * asks KusakabeAbilityDescriptionHelper.blockDescriptionOnlyBinding whether the click should be
 * stopped, and if so it cancels the whole procedure before any of its code runs. Otherwise the
 * original click logic proceeds untouched. The handler's parameters have to match the execute
 * signature shared by every listed target, because a mismatch in any one of them fails the
 * injection.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;

import cursedfate.procedures.ButtonAbilityClick10Procedure;
import cursedfate.procedures.ButtonAbilityClick11Procedure;
import cursedfate.procedures.ButtonAbilityClick1Procedure;
import cursedfate.procedures.ButtonAbilityClick2Procedure;
import cursedfate.procedures.ButtonAbilityClick3Procedure;
import cursedfate.procedures.ButtonAbilityClick4Procedure;
import cursedfate.procedures.ButtonAbilityClick5Procedure;
import cursedfate.procedures.ButtonAbilityClick6Procedure;
import cursedfate.procedures.ButtonAbilityClick7Procedure;
import cursedfate.procedures.ButtonAbilityClick8Procedure;
import cursedfate.procedures.ButtonAbilityClick9Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {
  ButtonAbilityClick1Procedure.class,
  ButtonAbilityClick2Procedure.class,
  ButtonAbilityClick3Procedure.class,
  ButtonAbilityClick4Procedure.class,
  ButtonAbilityClick5Procedure.class,
  ButtonAbilityClick6Procedure.class,
  ButtonAbilityClick7Procedure.class,
  ButtonAbilityClick8Procedure.class,
  ButtonAbilityClick9Procedure.class,
  ButtonAbilityClick10Procedure.class,
  ButtonAbilityClick11Procedure.class
}, remap = false)
public class AbilityBindButtonGuardMixin {
  // The injection is cancellable, and that is what lets the check below end execute early. Since
  // execute returns nothing, cancelling just skips its body.
  @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
  private static void stopDescriptionOnlyBind(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
    // The helper gets only the entity. It does not learn which of the eleven buttons was clicked,
    // so the same rule applies to all of them.
    if (KusakabeAbilityDescriptionHelper.blockDescriptionOnlyBinding(entity)) {
      ci.cancel();
    }
  }
}
