// Stand-in for the selective-ability-disable mod's SelectiveDisableRules: whether a technique/ability disable blocks an ability.
package com.evtenor.selectiveabilitydisable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rules (plain):
 * - isBlockedAbility(entity, id): blocked while the entity has selective_ability_disable:technique_disable
 *   or cursedfate:ability_disable, whatever the id.
 * - isBlockedAbility(key): whether a technique disable blocks that ability: every ability of a named technique
 *   (non-blank normalizedTechnique) is blocked, a technique-less ability is not.
 */
public final class SelectiveDisableRules {
    public static final ResourceLocation TECHNIQUE_DISABLE = new ResourceLocation("selective_ability_disable", "technique_disable");
    public static final ResourceLocation ABILITY_DISABLE = new ResourceLocation("cursedfate", "ability_disable");

    private SelectiveDisableRules() {
    }

    public static boolean isBlockedAbility(Entity entity, double abilityId) {
        return hasEffect(entity, TECHNIQUE_DISABLE) || hasEffect(entity, ABILITY_DISABLE);
    }

    public static boolean isBlockedAbility(SelectiveDisableAbilityKey key) {
        return key != null && !key.normalizedTechnique().isEmpty();
    }

    private static boolean hasEffect(Entity entity, ResourceLocation id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        return effect != null && entity instanceof LivingEntity living && living.m_21023_(effect);
    }
}
