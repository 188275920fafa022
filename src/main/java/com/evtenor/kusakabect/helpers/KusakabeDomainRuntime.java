/*
 * Handles Kusakabe's Simple Domain request. shouldIntercept reports when ability 14 is being cast
 * or SimpleDomainTry is set. execute then checks for disables, pays cursed energy, and opens the
 * domain through KusakabeRuntimeState, the animations and the VFX. A persistent-data latch lets
 * one held press open at most one domain: execute sets it, repeats while it is set only refresh
 * its tick, and tickInputLatch clears it after release. Every exit from execute past the first
 * guard clears the ability and toggle 14.
 */
package com.evtenor.kusakabect.helpers;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KusakabeDomainRuntime {
    private static final String SIMPLE_DOMAIN_INPUT_DOWN = "kusakabeSimpleDomainInputDown";
    private static final String SIMPLE_DOMAIN_INPUT_TICK = "kusakabeSimpleDomainInputTick";

    private KusakabeDomainRuntime() {
    }

    public static boolean shouldIntercept(Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || !CursedFateBridge.isKusakabe(entity)) return false;
        // The ability number is read as a double and truncated before it is compared with 14.
        // Entities that are not Kusakabe never pass.
        return (int) CursedFateBridge.readDouble(entity, "AbilityToCast") == 14
                || CursedFateBridge.readBool(entity, "SimpleDomainTry");
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        long now = CursedFateBridge.serverTick(entity);
        boolean simpleTry = CursedFateBridge.readBool(entity, "SimpleDomainTry");
        // Input is still held from a previous press: refresh the latch and ignore the repeat.
        if (entity.getPersistentData().m_128471_(SIMPLE_DOMAIN_INPUT_DOWN)) {
            entity.getPersistentData().m_128356_(SIMPLE_DOMAIN_INPUT_TICK, now);
            CursedFateBridge.writeBool(entity, "SimpleDomainTry", false);
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }
        // The latch is set before any refusal check, so even a refused press must be released
        // before another one is read.
        entity.getPersistentData().m_128379_(SIMPLE_DOMAIN_INPUT_DOWN, true);
        entity.getPersistentData().m_128356_(SIMPLE_DOMAIN_INPUT_TICK, now);
        CursedFateBridge.writeBool(entity, "SimpleDomainTry", false);
        CursedFateBridge.clearAbilityToggle(entity, 14);
        if (CursedFateBridge.hasHardAbilityDisable(entity)) {
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }
        if (CursedFateBridge.hasTechniqueDisable(entity)) {
            // A technique disable ends the active maculation if there is one, and otherwise the
            // active domain. Only one of them is cleared per press, and the message is shown
            // either way.
            if (KusakabeRuntimeState.hasMaculation(entity, now)) KusakabeRuntimeState.clearMaculation(entity, false);
            else if (KusakabeRuntimeState.hasDomain(entity, now)) KusakabeRuntimeState.clearDomain(entity);
            CursedFateBridge.actionbar(entity, "My Simple Domain was extinguished!");
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }
        // An active domain or a burnout refuses the press silently, with no cooldown.
        if (KusakabeRuntimeState.hasDomain(entity, now)) {
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }
        if (KusakabeRuntimeState.isBurnout(entity, now)) {
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }

        boolean flow = CursedFateBridge.readBool(entity, "Flow");
        boolean chant = CursedFateBridge.readBool(entity, "Chant");
        boolean shiftHeld = entity.m_6144_();
        // SimpleDomainTry also counts as crouch, but holdUntilRelease needs shift to be held. For
        // the variant, crouch outranks chant, which outranks flow. For example, flow with no shift
        // and no try gives variant flow, 120 ticks, radius 4, and an impact frame of 3.
        boolean crouch = simpleTry || shiftHeld;
        boolean holdUntilRelease = crouch && shiftHeld;
        String variant = crouch ? "crouch" : chant ? "chant" : flow ? "flow" : "normal";
        int duration = flow ? 120 : 60;
        double radius = crouch ? 6.0D : 4.0D;
        // Costs 50 CE. When drainCE returns false, cooldown 2 is set instead of the normal 5, and
        // nothing opens.
        if (!CursedFateBridge.drainCE(entity, 50.0D)) {
            CursedFateBridge.setCooldown(entity, 2);
            CursedFateBridge.clearAbility(entity);
            CursedFateBridge.clearAbilityToggle(entity, 14);
            return;
        }
        // The domain ends at now plus duration and is centred on the passed coordinates, not on
        // the entity.
        KusakabeRuntimeState.setDomain(entity, variant, now + duration, radius, false, x, y, z, crouch, holdUntilRelease);
        if (crouch) {
            // Crouch roots movement for 20 ticks and holds its animation at a fixed tick. The
            // other variants pause the animation for a window.
            KusakabeRuntimeState.rootMovement(entity, now + 20L);
            KusakabePlayerAnimations.playHoldingAt(entity, KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH, true,
                    KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH_HOLD_TICK);
        } else {
            KusakabePlayerAnimations.playPausedWindow(entity, KusakabePlayerAnimations.SIMPLE_DOMAIN, true,
                    KusakabePlayerAnimations.SIMPLE_DOMAIN_HOLD_TICK, KusakabePlayerAnimations.SIMPLE_DOMAIN_HOLD_TICKS);
        }
        KusakabeCombatHelper.impactFrame(entity, crouch ? 3 : flow || chant ? 3 : 2);
        CursedFateBridge.writeBool(entity, "SimpleDomainTry", false);
        CursedFateBridge.setCooldown(entity, 5);
        CursedFateBridge.clearAbility(entity);
        CursedFateBridge.clearAbilityToggle(entity, 14);
        KusakabeVfxHelper.playDomainOpen(entity, x, y, z, radius, variant, false, crouch);
    }

    public static void tickInputLatch(Entity entity, long now) {
        if (entity == null || entity.m_9236_().m_5776_() || !entity.getPersistentData().m_128471_(SIMPLE_DOMAIN_INPUT_DOWN)) return;
        boolean held = (int) CursedFateBridge.readDouble(entity, "AbilityToCast") == 14
                || CursedFateBridge.readBool(entity, "SimpleDomainTry");
        long last = entity.getPersistentData().m_128454_(SIMPLE_DOMAIN_INPUT_TICK);
        // The latch clears only when neither input is active and more than one tick has passed
        // since the last refresh. For example, with last at 100, tick 101 keeps the latch and tick
        // 102 clears it.
        if (!held && now > last + 1L) {
            entity.getPersistentData().m_128473_(SIMPLE_DOMAIN_INPUT_DOWN);
            entity.getPersistentData().m_128473_(SIMPLE_DOMAIN_INPUT_TICK);
        }
    }

    public static void clearInputLatch(Entity entity) {
        // Drops the latch unconditionally, with no level check and no input test.
        if (entity == null) return;
        entity.getPersistentData().m_128473_(SIMPLE_DOMAIN_INPUT_DOWN);
        entity.getPersistentData().m_128473_(SIMPLE_DOMAIN_INPUT_TICK);
    }
}
