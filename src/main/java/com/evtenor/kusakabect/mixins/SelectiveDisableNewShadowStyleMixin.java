/*
 * Exempts New Shadow Style sword moves from another mod's selective ability disabling. The target
 * class may be absent, and each injection is optional, so a missing target or method does not fail
 * loading. Both the entity-and-id check and the ability-key check are forced to answer "not
 * blocked" for abilities in the mod's ABILITY_1 to ABILITY_6 range.
 */
package com.evtenor.kusakabect.mixins;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.evtenor.selectiveabilitydisable.SelectiveDisableRules", remap = false)
public abstract class SelectiveDisableNewShadowStyleMixin {
	@Inject(method = "isBlockedAbility(Lnet/minecraft/world/entity/Entity;D)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void kusakabe$allowNewShadowStyleSwordMoves(Entity entity, double abilityId,
			CallbackInfoReturnable<Boolean> cir) {
		// The id arrives as a double and is rounded before the range test, so 3.6 becomes 4 and
		// 3.4 becomes 3.
		int id = (int) Math.round(abilityId);
		// Unblocks the move only for a Kusakabe entity under a technique disable but not a hard
		// ability disable, and only within the mod's ability range; in every other case the target
		// method decides.
		if (CursedFateBridge.isKusakabe(entity) && CursedFateBridge.hasTechniqueDisable(entity)
				&& !CursedFateBridge.hasHardAbilityDisable(entity) && id >= KusakabeCTMod.ABILITY_1 && id <= KusakabeCTMod.ABILITY_6) {
			cir.setReturnValue(false);
		}
	}

	/**
	 * The key's type lives in the other mod, so the parameter is coerced to Object and read by
	 * reflection.
	 */
	@Inject(method = "isBlockedAbility(Lcom/evtenor/selectiveabilitydisable/SelectiveDisableAbilityKey;)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void kusakabe$allowNewShadowStyleSwordMoveKeys(@Coerce Object key,
			CallbackInfoReturnable<Boolean> cir) {
		if (kusakabe$isNewShadowStyleSwordMoveKey(key)) {
			cir.setReturnValue(false);
		}
	}

	/**
	 * Reads the key's abilityId and normalizedTechnique by reflection; a missing accessor, a
	 * non-numeric id or any exception yields false, leaving the target method's own answer.
	 */
	private static boolean kusakabe$isNewShadowStyleSwordMoveKey(Object key) {
		if (key == null) {
			return false;
		}
		try {
			Method abilityId = key.getClass().getMethod("abilityId");
			Object rawAbilityId = abilityId.invoke(key);
			// The id must be a Number inside the ability range; a non-Number such as a String
			// fails here.
			if (!(rawAbilityId instanceof Number number) || number.intValue() < KusakabeCTMod.ABILITY_1
					|| number.intValue() > KusakabeCTMod.ABILITY_6) {
				return false;
			}
			Method normalizedTechnique = key.getClass().getMethod("normalizedTechnique");
			Object rawTechnique = normalizedTechnique.invoke(key);
			// Compares against the normalized form of the technique name, so the key's value must
			// already be in that normalized form to match.
			return rawTechnique instanceof String technique
					&& technique.equals(kusakabe$normalizeTechnique("NewShadowStyle"));
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Lowercases each character and keeps only letters and digits, so "New Shadow-Style" becomes
	 * "newshadowstyle".
	 */
	private static String kusakabe$normalizeTechnique(String technique) {
		StringBuilder builder = new StringBuilder(technique.length());
		for (int i = 0; i < technique.length(); i++) {
			char c = Character.toLowerCase(technique.charAt(i));
			if (Character.isLetterOrDigit(c)) {
				builder.append(c);
			}
		}
		return builder.toString().toLowerCase(Locale.ROOT);
	}
}
