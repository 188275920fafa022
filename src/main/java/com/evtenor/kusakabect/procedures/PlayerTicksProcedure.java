/*
 * Runs each server-side end-of-tick for real players. It first copies Cursed Fate data into the
 * player variables and syncs them only on change. For non-Kusakabe entities it clears any runtime
 * state and stops there. For Kusakabe it advances the runtime state and the input latch, keeps the
 * innate menu and chant-flow flags in line while the menu is open, and dispatches the queued
 * ability id to one of six ability procedures, or releases the press when the id is foreign or
 * abilities are hard-disabled.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeAbilityDescriptionHelper;
import com.evtenor.kusakabect.helpers.KusakabeDomainRuntime;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.init.KusakabeGameRules;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class PlayerTicksProcedure {
    private PlayerTicksProcedure() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase runs the logic once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_() || player instanceof FakePlayer) return;
        execute(player);
    }

    public static void execute(Entity entity) {
        if (entity == null) return;

        String technique = CursedFateBridge.readString(entity, "Technique");
        double abilityToCast = CursedFateBridge.readDouble(entity, "AbilityToCast");
        // Stored as the text "true" or "false", because the variable field it is compared with
        // holds a string.
        String menuOpen = Boolean.toString(CursedFateBridge.readBool(entity, "InnateMenuOpened"));
        boolean automaticProgramming = KusakabeRuntimeState.isAutomaticProgramming(entity);
        boolean swordSheathingEnabled = KusakabeGameRules.swordSheathingEnabled(entity.m_9236_());

        // Mirror the Cursed Fate state into the player variables, syncing only when something changed
        entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            boolean textureOverride = "NewShadowStyle".equals(technique);
            // The ability id is compared with a 0.0001 tolerance, so float noise alone does not
            // trigger a sync.
            boolean changed = !"NewShadowStyle".equals(vars.NewTechnique)
                    || !technique.equals(vars.CursedfateTechnique)
                    || !menuOpen.equals(vars.Cursedfateinnatemenuopened)
                    || Math.abs(vars.CursedfateAbilityToCast - abilityToCast) > 0.0001D
                    || vars.TextureOveride != textureOverride
                    || vars.AutomaticProgramming != automaticProgramming
                    || vars.SwordSheathingEnabled != swordSheathingEnabled;
            vars.NewTechnique = "NewShadowStyle";
            vars.CursedfateTechnique = technique;
            vars.Cursedfateinnatemenuopened = menuOpen;
            vars.CursedfateAbilityToCast = abilityToCast;
            vars.TextureOveride = textureOverride;
            vars.AutomaticProgramming = automaticProgramming;
            vars.SwordSheathingEnabled = swordSheathingEnabled;
            if (changed) vars.syncPlayerVariables(entity);
        });

        long now = CursedFateBridge.serverTick(entity);
        // A player who leaves the technique has any leftover runtime state cleared, and no ability
        // is dispatched.
        if (!CursedFateBridge.isKusakabe(entity)) {
            if (KusakabeRuntimeState.hasAnyState(entity)) KusakabeRuntimeState.clearAll(entity);
            return;
        }

        if (entity instanceof Player player) KatanaDrawToggleProcedure.enforceAlwaysDrawn(player);
        // The runtime state is ticked before the input latch, so the latch sees this tick's state.
        KusakabeRuntimeState.tick(entity, now);
        KusakabeDomainRuntime.tickInputLatch(entity, now);

        // While the menu is open, names, menu control and chant-flow repair run again on every
        // tick.
        if (CursedFateBridge.readBool(entity, "InnateMenuOpened")) {
            AbiltiesNamesProcedure.execute(entity);
            CursedFateBridge.run(entity, "/cursedfate Addon InnateMenuControl @s");
            repairBoundAbilityFlags(entity);
        }

        // Ability ids 113..118 belong to this technique's six abilities
        int abilityId = (int) abilityToCast;
        // Any id outside the six, including 0, releases the ability press before returning.
        if (abilityId < KusakabeCTMod.ABILITY_1 || abilityId > KusakabeCTMod.ABILITY_6) {
            AbilityUnpressProcedure.execute(entity);
            return;
        }
        if (CursedFateBridge.hasHardAbilityDisable(entity)) {
            CursedFateBridge.clearAbility(entity);
            AbilityUnpressProcedure.execute(entity);
            return;
        }

        // The fallback slot is the position within the six, so ability id 115 gives 115 - 113 + 1
        // = 3.
        int slot = CursedFateBridge.resolveCastingSlot(entity, abilityId, abilityId - KusakabeCTMod.ABILITY_1 + 1);
        // The slot is written to persistent data before dispatch, so it is set when the ability
        // procedure runs.
        entity.getPersistentData().m_128405_("kusakabeCastingSlot", slot);
        if (abilityId == KusakabeCTMod.ABILITY_1) Ability1Procedure.execute(entity.m_9236_(), entity);
        else if (abilityId == KusakabeCTMod.ABILITY_2) Ability2Procedure.execute(entity.m_9236_(), entity);
        else if (abilityId == KusakabeCTMod.ABILITY_3) Ability3Procedure.execute(entity.m_9236_(), entity);
        else if (abilityId == KusakabeCTMod.ABILITY_4) Ability4Procedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        else if (abilityId == KusakabeCTMod.ABILITY_5) Ability5Procedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        else if (abilityId == KusakabeCTMod.ABILITY_6) Ability6Procedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
    }

    /**
     * Checks all 22 bound slots, skips ids for which expectedChantFlowFlag returns a negative
     * value, and writes the flag only when the truncated stored value differs.
     */
    private static void repairBoundAbilityFlags(Entity entity) {
        for (int slot = 1; slot <= 22; slot++) {
            int abilityId = (int) CursedFateBridge.readDouble(entity, "AbilityNum" + slot);
            int expected = KusakabeAbilityDescriptionHelper.expectedChantFlowFlag(abilityId);
            if (expected < 0) continue;
            if ((int) CursedFateBridge.readDouble(entity, "AbilityChantFlow" + slot) != expected) {
                CursedFateBridge.writeDouble(entity, "AbilityChantFlow" + slot, expected);
            }
        }
    }
}
