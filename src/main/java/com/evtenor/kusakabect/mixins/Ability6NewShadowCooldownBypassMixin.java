/*
 * Prepares state through KusakabeRuntimeState.prepareNewShadowCooldownBypass for slot 6 at the
 * start of Ability6OnKeyPressedProcedure.execute. The injection never stops the procedure, so its
 * own logic always runs after this call.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;

import cursedfate.procedures.Ability6OnKeyPressedProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Ability6OnKeyPressedProcedure.class, remap = false)
abstract class Ability6NewShadowCooldownBypassMixin {
  @Inject(method = "execute", at = @At("HEAD"), remap = false)
  private static void kusakabe$prepareNewShadowCooldownBypass(LevelAccessor world, double x, double y, double z,
                                                              Entity entity, CallbackInfo ci) {
    // Slot 6 matches the sixth ability key. Keep this number in step with the class named in the
    // @Mixin annotation.
    KusakabeRuntimeState.prepareNewShadowCooldownBypass(entity, 6);
  }
}
