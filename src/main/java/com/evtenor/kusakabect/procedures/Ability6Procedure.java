/*
 * Runs the sixth ability, Maculation, as a delayed cast. A press is refused while an earlier cast
 * is pending, cancels an active Maculation, or else drains CE (300 while a domain is up, 500
 * otherwise) and stores a pending deadline and a token in persistent data. Two chains of one-tick
 * server tasks then run: one pulls an airborne caster down and roots them on landing, the other
 * finishes the cast once the caster lands or a grace period runs out. Each chain stops as soon as
 * the stored token differs from its own.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabeMaculationMusicHelper;
import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class Ability6Procedure {
    /**
     * Holds the tick at which the pending cast is due, plus three ticks.
     */
    private static final String MACULATION_PENDING_UNTIL = "kusakabeMaculationPendingUntil";
    private static final String MACULATION_PENDING_TOKEN = "kusakabeMaculationPendingToken";
    private static final int MACULATION_CAST_DELAY_TICKS = 10;
    /**
     * Grace period added to the pending deadline, both for refusing new presses and for letting an
     * airborne caster finish the cast anyway.
     */
    private static final int MACULATION_ROOT_AFTER_GROUND_TICKS = 8;

    private Ability6Procedure() {
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        if (entity.getPersistentData().m_128471_("kusakabeSimpleCheck")) {
            return;
        }

        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);
        CursedFateBridge.clearAbility(entity);
        long now = CursedFateBridge.serverTick(entity);
        // The pending window, with the airborne retries after it, blocks a second cast while one
        // is still waiting on its delayed callbacks.
        if (entity.getPersistentData().m_128441_(MACULATION_PENDING_UNTIL)
                && entity.getPersistentData().m_128454_(MACULATION_PENDING_UNTIL) + MACULATION_ROOT_AFTER_GROUND_TICKS > now) {
            // Example: a cast at tick 1000 stores 1013, so presses are refused through tick 1020.
            // Every refusal path still resets ability 6's current cooldown.
            CursedFateBridge.resetCurrentCooldown(entity, 6);
            return;
        }
        if (KusakabeRuntimeState.hasMaculation(entity, now)) {
            KusakabeRuntimeState.clearMaculation(entity, true);
            CursedFateBridge.resetCurrentCooldown(entity, 6);
            return;
        }
        // Captured at press time; the finishing step also ORs in the domain state at that later
        // moment.
        boolean expanding = KusakabeRuntimeState.hasDomain(entity, now);
        double ceCost = expanding ? 300.0D : 500.0D;
        if (!CursedFateBridge.drainCE(entity, ceCost)) {
            CursedFateBridge.resetCurrentCooldown(entity, 6);
            return;
        }

        // Token ties the delayed callbacks to this particular cast
        long token = ((now & 0x0FFFFFFFL) << 8) ^ (entity.m_19879_() & 0xFF);
        entity.getPersistentData().m_128356_(MACULATION_PENDING_UNTIL, now + MACULATION_CAST_DELAY_TICKS + 3L);
        entity.getPersistentData().m_128356_(MACULATION_PENDING_TOKEN, token);
        // The root chain gets the same 10-tick budget as the cast delay.
        scheduleGroundRoot(entity, token, MACULATION_CAST_DELAY_TICKS);
        KusakabePlayerAnimations.playTimedNonHeld(entity, KusakabePlayerAnimations.MACULATION, true,
                KusakabePlayerAnimations.MACULATION_ANIMATION_TICKS);
        KusakabeCTMod.queueServerWork(MACULATION_CAST_DELAY_TICKS, () -> finishMaculationCast(entity, expanding, token));
        CursedFateBridge.resetCurrentCooldown(entity, 6);
    }

    /**
     * Ticks that arrive after the deadline still finish the cast. Before the deadline, an airborne
     * caster has horizontal motion cut to a fifth and falls at least 0.45 per tick, and the check
     * is retried next tick. With a press at 1000, retries continue while the tick is below 1021.
     */
    private static void finishMaculationCast(Entity entity, boolean expanding, long token) {
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }
        if (entity.getPersistentData().m_128454_(MACULATION_PENDING_TOKEN) != token) {
            return;
        }
        long now = CursedFateBridge.serverTick(entity);
        if (!entity.m_20096_() && entity.getPersistentData().m_128454_(MACULATION_PENDING_UNTIL) + MACULATION_ROOT_AFTER_GROUND_TICKS > now) {
            Vec3 motion = entity.m_20184_();
            entity.m_20334_(motion.f_82479_ * 0.2D, Math.min(motion.f_82480_, -0.45D), motion.f_82481_ * 0.2D);
            entity.f_19864_ = true;
            KusakabeCTMod.queueServerWork(1, () -> finishMaculationCast(entity, expanding, token));
            return;
        }
        // Both keys are removed before the disable and duplicate checks, so a cast stopped by
        // those checks still ends the pending state, and the CE spent on the press is not
        // returned.
        entity.getPersistentData().m_128473_(MACULATION_PENDING_UNTIL);
        entity.getPersistentData().m_128473_(MACULATION_PENDING_TOKEN);
        if (CursedFateBridge.hasHardAbilityDisable(entity) || CursedFateBridge.hasTechniqueDisable(entity)) {
            return;
        }
        // Prevents a second Maculation from overwriting one that became active while this cast was
        // pending.
        if (KusakabeRuntimeState.hasMaculation(entity, now)) {
            return;
        }
        double castX = entity.m_20185_();
        double castY = entity.m_20186_();
        double castZ = entity.m_20189_();
        boolean expandingNow = expanding || KusakabeRuntimeState.hasDomain(entity, now);
        KusakabeRuntimeState.setMaculation(entity, now + 2L, castX, castY, castZ);
        KusakabeCombatHelper.impactFrame(entity, 5);
        KusakabeVfxHelper.playMaculation(entity, castX, castY, castZ, expandingNow);
        KusakabeMaculationMusicHelper.play(entity.m_9236_(), castX, castY, castZ, entity);
    }

    /**
     * Each airborne tick slows the caster to a quarter of their horizontal motion, forces a fall
     * of at least 0.35, and spends one tick of the budget. On landing, or when the budget reaches
     * 0 while still airborne, the caster is rooted until now + ticksLeft + 8. Example: pressed at
     * 1000 and landing at 1004 with 6 ticks left, the root lasts until 1018.
     */
    private static void scheduleGroundRoot(Entity entity, long token, int ticksLeft) {
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }
        if (entity.getPersistentData().m_128454_(MACULATION_PENDING_TOKEN) != token) {
            return;
        }
        long now = CursedFateBridge.serverTick(entity);
        if (!entity.m_20096_() && ticksLeft > 0) {
            Vec3 motion = entity.m_20184_();
            entity.m_20334_(motion.f_82479_ * 0.25D, Math.min(motion.f_82480_, -0.35D), motion.f_82481_ * 0.25D);
            entity.f_19864_ = true;
            KusakabeCTMod.queueServerWork(1, () -> scheduleGroundRoot(entity, token, ticksLeft - 1));
            return;
        }
        KusakabeRuntimeState.rootMovement(entity, now + ticksLeft + MACULATION_ROOT_AFTER_GROUND_TICKS);
    }
}
