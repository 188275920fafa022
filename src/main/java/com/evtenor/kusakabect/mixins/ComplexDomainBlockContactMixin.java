/*
 * Lets certain entities pass through domain expansion blocks: when the base collision procedure
 * fires, the entity's block position and the block state there are handed to the vow helper, and
 * the base handling is skipped if the helper allows ignoring the collision.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.helpers.KusakabeComplexDomainVowHelper;

import cursedfate.procedures.DomainExpansionBlockEntityCollidesInTheBlockProcedure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionBlockEntityCollidesInTheBlockProcedure.class, remap = false)
public class ComplexDomainBlockContactMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void kusakabe$skipDomainWallContactTeleport(double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		// With no entity there is no level or block to test, so the base procedure runs as usual.
		if (entity == null) {
			return;
		}
		// Converts the collision coordinates into the block position that contains them, so the
		// helper checks the block actually occupied.
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		// When the helper permits ignoring this block contact, cancelling skips the whole base
		// contact procedure for this call.
		if (KusakabeComplexDomainVowHelper.canIgnoreDomainCollision(entity.m_9236_().m_8055_(pos), entity.m_9236_(), pos, entity)) {
			ci.cancel();
		}
	}
}
