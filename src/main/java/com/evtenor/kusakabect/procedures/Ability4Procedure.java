/*
 * Runs a kick ability in one of two forms chosen by the Chant flag, with Flow strengthening either
 * form. With Chant, it launches the caster toward a frontal target, then polls each tick for
 * contact to land a first kick. Seventeen ticks after that contact, it launches a stronger second
 * kick that polls the same way, with every step queued through KusakabeCTMod.queueServerWork and
 * re-checking the caster. Without Chant, it plays a feint at the given position. Both forms set
 * Hazy for 140 ticks, which boosts the other procedure's wave damage, and reset the cooldown of
 * the slot returned for ABILITY_2.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class Ability4Procedure {
    /**
     * The first contact check runs 4 ticks after the launch.
     */
    private static final int FIRST_KICK_START_DELAY = 4;
    /**
     * Each kick checks for contact once per tick, for up to this many checks.
     */
    private static final int KICK_CONTACT_WINDOW_TICKS = 10;
    /**
     * Ticks from the first kick landing to the second launch.
     */
    private static final int SECOND_KICK_DELAY_TICKS = 17;
    /**
     * Contact distance, compared squared: 3.25² = 10.5625.
     */
    private static final double KICK_CONTACT_RADIUS = 3.25D;

    private Ability4Procedure() {
    }

    public static void execute(final LevelAccessor world, final double x, final double y, final double z, final Entity entity) {
        // A set kusakabeSimpleCheck flag blocks the call. The flag is set before the charge check,
        // so a failed drain still leaves it set.
        if (entity == null || entity.m_9236_().m_5776_() || entity.getPersistentData().m_128471_("kusakabeSimpleCheck"))
            return;
        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);
        CursedFateBridge.clearAbility(entity);
        final long now = CursedFateBridge.serverTick(entity);
        // A consumed new-shadow charge skips the drain of 100 and gives a cooldown of 0.
        final boolean free = KusakabeRuntimeState.consumeNewShadow(entity, now);
        if (!free && !CursedFateBridge.drainCE(entity, 100.0D)) {
            CursedFateBridge.setCurrentCooldown(entity, 4, 1);
            return;
        }
        final boolean chant = CursedFateBridge.readBool(entity, "Chant");
        final boolean flow = CursedFateBridge.readBool(entity, "Flow");
        if (chant) {
            // Flow widens the search from 10 by 4.5 to 12 by 5.5.
            final double range = flow ? 12.0D : 10.0D;
            final double width = flow ? 5.5D : 4.5D;
            // The target may be null. The launch then aims along the look direction, and contact
            // is found by proximity instead.
            final LivingEntity target = KusakabeCombatHelper.frontalTarget(entity, range, width);
            // The horizontal look at cast time becomes the knockback direction for both kicks.
            final Vec3 kickDirection = horizontalLook(entity);
            KusakabePlayerAnimations.playTimedNonHeld(entity, KusakabePlayerAnimations.KICK, true, KusakabePlayerAnimations.KICK_TICKS);
            launchDropkick(entity, target, flow, 0.0D, kickDirection);
            KusakabeCTMod.queueServerWork(FIRST_KICK_START_DELAY, () -> seekFirstKickImpact(entity, target, flow, kickDirection, KICK_CONTACT_WINDOW_TICKS));
            KusakabeRuntimeState.setHazy(entity, now + 140L);
            CursedFateBridge.resetCooldown(entity, CursedFateBridge.firstSlotForAbility(entity, KusakabeCTMod.ABILITY_2, 2));
            CursedFateBridge.actionbar(entity, "Their guard is open!");
            // Cooldown is 16 for the chanted kicks, 12 for the feint below, and 0 when free.
            CursedFateBridge.setCurrentCooldown(entity, 4, free ? 0 : 16);
            return;
        }
        KusakabePlayerAnimations.playTimedNonHeld(entity,
                flow ? KusakabePlayerAnimations.SIMPLE_DOMAIN : KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH, true,
                KusakabePlayerAnimations.HAZY_FEINT_TICKS);
        // With Flow, the feint uses the standing animation and a 3-tick impact frame; without
        // Flow, the crouch variant and 2 ticks.
        KusakabeCombatHelper.impactFrame(entity, flow ? 3 : 2);
        KusakabeVfxHelper.playHazyFeint(entity, x, y, z, 6.0D, flow);
        KusakabeRuntimeState.setHazy(entity, now + 140L);
        CursedFateBridge.resetCooldown(entity, CursedFateBridge.firstSlotForAbility(entity, KusakabeCTMod.ABILITY_2, 2));
        CursedFateBridge.actionbar(entity, "They took the bait!");
        CursedFateBridge.setCurrentCooldown(entity, 4, free ? 0 : 12);
    }

    private static void launchDropkick(final Entity entity, final LivingEntity target, final boolean flow, final double extra, final Vec3 fallbackDirection) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        // Aims at the target's horizontal offset, or at the fallback direction when there is no
        // target. A zero result falls back to the look, then to +Z.
        Vec3 delta = target == null ? fallbackDirection : target.m_20182_().m_82546_(entity.m_20182_());
        Vec3 direction = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (direction.m_82556_() < 0.0001D) {
            final Vec3 look = entity.m_20154_();
            direction = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (direction.m_82556_() < 0.0001D)
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        direction = direction.m_82541_();
        // The push is added to current velocity: base 1.15, or 1.45 with Flow, plus extra. The
        // second kick's extra of 0.45 gives 1.6 or 1.9 horizontally and 0.26 + 0.054 = 0.314
        // upward.
        final double strength = (flow ? 1.45D : 1.15D) + extra;
        entity.m_20256_(entity.m_20184_().m_82520_(direction.f_82479_ * strength, 0.26D + extra * 0.12D, direction.f_82481_ * strength));
        entity.f_19864_ = true;
    }

    private static void seekFirstKickImpact(final Entity attacker, final LivingEntity preferred, final boolean flow, final Vec3 kickDirection, final int ticksLeft) {
        // Started with 10, it checks at counts 10 down to 1, so the first kick can land 4 to 13
        // ticks after the cast. At 0 it stops, and no second kick follows.
        if (!isActiveCaster(attacker) || ticksLeft <= 0)
            return;
        final LivingEntity target = contactTarget(attacker, preferred);
        if (target == null) {
            KusakabeCTMod.queueServerWork(1, () -> seekFirstKickImpact(attacker, preferred, flow, kickDirection, ticksLeft - 1));
            return;
        }
        // First kick: 35 base damage, a 10-tick target stun, an 8-tick impact frame on the
        // attacker, and 0.75 knockback.
        chantedKickImpact(attacker, target, flow, 35.0D, 10, 8, 0.75D, kickDirection);
        // The second kick is queued from the actual contact, with the entity hit as its preferred
        // target.
        KusakabeCTMod.queueServerWork(SECOND_KICK_DELAY_TICKS, () -> beginSecondKick(attacker, target, flow, kickDirection));
    }

    private static void beginSecondKick(final Entity attacker, final LivingEntity preferred, final boolean flow, final Vec3 kickDirection) {
        if (!isActiveCaster(attacker))
            return;
        // A dead target is replaced by the nearest within 5.25, which may be null.
        final LivingEntity target = preferred != null && preferred.m_6084_() ? preferred : KusakabeCombatHelper.nearestInRadius(attacker, 5.25D);
        launchDropkick(attacker, target, flow, 0.45D, kickDirection);
        // Contact polling starts this tick, without the first kick's 4-tick lead.
        seekSecondKickImpact(attacker, target, flow, kickDirection, KICK_CONTACT_WINDOW_TICKS);
    }

    private static void seekSecondKickImpact(final Entity attacker, final LivingEntity preferred, final boolean flow, final Vec3 kickDirection, final int ticksLeft) {
        if (!isActiveCaster(attacker) || ticksLeft <= 0)
            return;
        final LivingEntity target = contactTarget(attacker, preferred);
        if (target == null) {
            KusakabeCTMod.queueServerWork(1, () -> seekSecondKickImpact(attacker, preferred, flow, kickDirection, ticksLeft - 1));
            return;
        }
        // Second kick: 28 base damage, a 24-tick stun, no extra attacker frame beyond the fixed 4,
        // and 1.65 knockback.
        chantedKickImpact(attacker, target, flow, 28.0D, 24, 0, 1.65D, kickDirection);
    }

    private static LivingEntity contactTarget(final Entity attacker, final LivingEntity preferred) {
        // The preferred target wins only while alive, valid and within 3.25; otherwise the nearest
        // entity in that radius takes the hit.
        if (preferred != null && preferred.m_6084_() && KusakabeCombatHelper.validTarget(attacker, preferred)
                && preferred.m_20280_(attacker) <= KICK_CONTACT_RADIUS * KICK_CONTACT_RADIUS)
            return preferred;
        return KusakabeCombatHelper.nearestInRadius(attacker, KICK_CONTACT_RADIUS);
    }

    private static void chantedKickImpact(final Entity attacker, final LivingEntity target, final boolean flow, final double baseDamage, final int targetStunTicks,
                                          final int selfStunTicks, final double knockback, final Vec3 knockbackDirection) {
        if (attacker == null || target == null || attacker.m_9236_().m_5776_() || !attacker.m_6084_() || !target.m_6084_())
            return;
        // The damage multiplier is read at impact, not at cast.
        final double damage = baseDamage * KusakabeRuntimeState.damageMultiplier(attacker, CursedFateBridge.serverTick(attacker));
        KusakabeCombatHelper.resetDamageImmunity(target);
        KusakabeCombatHelper.dealInnateDamage(attacker, target, damage);
        if (targetStunTicks > 0)
            KusakabeCombatHelper.stun(target, targetStunTicks);
        // The attacker always gets a 4-tick impact frame, in addition to selfStunTicks when that
        // is above zero.
        if (selfStunTicks > 0)
            KusakabeCombatHelper.impactFrame(attacker, selfStunTicks);
        KusakabeCombatHelper.impactFrame(attacker, 4);
        // Knockback follows the cast-time look, not the line to the target.
        applyKickKnockback(target, knockbackDirection, knockback, 0.22D);
        KusakabeVfxHelper.playHazyKick(attacker, target, flow);
    }

    private static Vec3 horizontalLook(final Entity entity) {
        final Vec3 look = entity.m_20154_();
        final Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // A look straight up or down has no horizontal part, so +Z is used.
        if (horizontal.m_82556_() < 0.0001D)
            return new Vec3(0.0D, 0.0D, 1.0D);
        return horizontal.m_82541_();
    }

    private static void applyKickKnockback(final LivingEntity target, final Vec3 direction, final double horizontal, final double lift) {
        if (target == null || target.m_9236_().m_5776_() || direction == null)
            return;
        // Horizontal velocity is replaced: 0.75 times a unit direction gives 0.75 per tick.
        // Vertical speed keeps the larger of the current value and the 0.22 lift.
        target.m_20334_(direction.f_82479_ * horizontal, Math.max(target.m_20184_().f_82480_, lift), direction.f_82481_ * horizontal);
        target.f_19864_ = true;
    }

    private static boolean isActiveCaster(final Entity entity) {
        // Re-checked in every queued step: a null, client-side or dead caster, or one failing
        // isKusakabe, ends the chain.
        return entity != null && !entity.m_9236_().m_5776_() && entity.m_6084_() && CursedFateBridge.isKusakabe(entity);
    }
}
