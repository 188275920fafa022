/*
 * Runs the fifth ability. A per-press latch in persistent data makes each press act once, and one
 * of four branches then runs in priority order. Sneaking toggles Automatic Programming. With both
 * Chant and Flow set, 300 CE resets the cooldowns of the first four abilities. If Automatic
 * Programming is already on, the press releases it. Otherwise 200 CE opens a New Shadow window.
 * Every branch ends by setting ability 5's current cooldown, and a failed drain sets a 3-tick
 * cooldown instead.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class Ability5Procedure {
    private Ability5Procedure() {
    }

    /**
     * The world and coordinate arguments are unused; all state is read from and written to the
     * entity.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        // The latch stays true until AbilityUnpressProcedure clears it, so holding the key never
        // re-triggers the ability.
        if (entity.getPersistentData().m_128471_("kusakabeSimpleCheck")) {
            return;
        }

        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);
        CursedFateBridge.clearAbility(entity);
        long now = CursedFateBridge.serverTick(entity);
        // Both flags must be true; this only matters when the entity is not sneaking, because the
        // sneak branch is checked first.
        boolean chantAndFlow = CursedFateBridge.readBool(entity, "Chant")
                && CursedFateBridge.readBool(entity, "Flow");
        if (entity.m_6144_()) {
            boolean enabled = KusakabeRuntimeState.toggleAutomaticProgramming(entity, now);
            KusakabeCombatHelper.impactFrame(entity, enabled ? 3 : 2);
            if (KusakabeRuntimeState.hasDomain(entity, now)) {
                KusakabeVfxHelper.playNewShadow(entity, enabled);
            }
            CursedFateBridge.actionbar(entity, enabled ? "Automatic Programming, engaged." : "Automatic Programming, released.");
            // Engaging leaves a cooldown of 0 and releasing leaves one of 15.
            CursedFateBridge.setCurrentCooldown(entity, 5, enabled ? 0 : 15);
        } else if (chantAndFlow) {
            if (!CursedFateBridge.drainCE(entity, 300.0D)) {
                CursedFateBridge.setCurrentCooldown(entity, 5, 3);
                return;
            }
            // Reset the cooldowns of abilities 113-116
            for (int ability = KusakabeCTMod.ABILITY_1; ability <= KusakabeCTMod.ABILITY_4; ability++) {
                // The third argument counts from 1, so for example ABILITY_3 passes 3.
                int slot = CursedFateBridge.firstSlotForAbility(entity, ability, ability - KusakabeCTMod.ABILITY_1 + 1);
                CursedFateBridge.resetCooldown(entity, slot);
            }
            KusakabeCombatHelper.impactFrame(entity, 5);
            KusakabeVfxHelper.playNewShadow(entity, true);
            CursedFateBridge.actionbar(entity, "I'm feeling rejuvenated...");
            CursedFateBridge.setCurrentCooldown(entity, 5, 20);
        } else if (KusakabeRuntimeState.isAutomaticProgramming(entity)) {
            // The state is known to be on here, so the toggle's return value is not needed and the
            // message is fixed to the released one.
            KusakabeRuntimeState.toggleAutomaticProgramming(entity, now);
            KusakabeCombatHelper.impactFrame(entity, 2);
            KusakabeVfxHelper.playNewShadow(entity, false);
            CursedFateBridge.actionbar(entity, "Automatic Programming, released.");
            CursedFateBridge.setCurrentCooldown(entity, 5, 15);
        } else {
            if (!CursedFateBridge.drainCE(entity, 200.0D)) {
                CursedFateBridge.setCurrentCooldown(entity, 5, 3);
                return;
            }
            // The window ends 160 ticks after the press; a press at tick 1000 stores 1160.
            KusakabeRuntimeState.setNewShadow(entity, now + 160L);
            KusakabeCombatHelper.impactFrame(entity, 3);
            KusakabeVfxHelper.playNewShadow(entity, false);
            CursedFateBridge.actionbar(entity, "My next move ignores cooldown.");
            CursedFateBridge.setCurrentCooldown(entity, 5, 15);
        }
    }
}
