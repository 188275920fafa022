/*
 * Replaces the base ability-tick procedure for selected entities: if the domain runtime claims the
 * entity, the runtime's own execute runs with the same world, position and entity, and the base
 * procedure is cancelled; otherwise the base procedure runs unchanged.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeDomainRuntime;

import cursedfate.procedures.AbilityTicks3Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilityTicks3Procedure.class, remap = false)
public class MasteredSimpleDomainMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void kusakabe$masteredSimpleDomain(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		// The runtime's handler runs first and the base procedure is then cancelled, so for
		// claimed entities only the runtime's version runs.
		if (KusakabeDomainRuntime.shouldIntercept(entity)) {
			KusakabeDomainRuntime.execute(world, x, y, z, entity);
			ci.cancel();
		}
	}
}
