/*
 * Runs a sword technique that needs an active domain at the caster and branches on the domain
 * style read from KusakabeRuntimeState. The "chant" style only refreshes the domain for 60 ticks
 * as a defensive stance. Other styles queue fifteen damaging waves through
 * KusakabeCTMod.queueServerWork, each hitting living targets within a radius. With a dash combo in
 * the "crouch" style, a delayed recast also enlarges the domain, slides the caster to up to ten
 * nearby targets and runs a second set of waves. Every queued task re-checks the caster with
 * isActiveCaster before acting.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class Ability3Procedure {
    /**
     * Number of waves per cast; with the one-tick delay below, they land at ticks 1 through 15
     * after the cast.
     */
    private static final int EVENING_MOON_WAVES = 15;
    private static final int EVENING_MOON_WAVE_DELAY = 1;
    /**
     * Base damage per wave, before the multiplier and the Hazy and Chant boosts applied in
     * execute.
     */
    private static final double EVENING_MOON_DAMAGE = 7.04D;
    /**
     * Ticks from the cast to the crouch dash recast; the recast then keeps the domain up for at
     * least SHIFT_DASH_EXTENSION_TICKS more.
     */
    private static final int SHIFT_DASH_RECAST_DELAY = 30;
    private static final int SHIFT_DASH_EXTENSION_TICKS = 40;
    /**
     * Caps how many of the nearest targets the recast slides the caster to.
     */
    private static final int MAX_SHIFT_DASH_SLIDES = 10;

    private Ability3Procedure() {
    }

    public static void execute(final LevelAccessor world, final Entity entity) {
        // Returns on a null entity, on the client side, or when the kusakabeSimpleCheck flag is
        // already set.
        if (entity == null || entity.m_9236_().m_5776_() || entity.getPersistentData().m_128471_("kusakabeSimpleCheck"))
            return;
        // The flag is set before any requirement check, so every early return below still leaves
        // it set.
        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);
        CursedFateBridge.clearAbility(entity);
        if (!KusakabeWeaponHelper.hasMainHandSword(entity)) {
            CursedFateBridge.actionbar(entity, "I need a sword.");
            // A failed requirement puts slot 3 on a cooldown of 1 and drains nothing.
            CursedFateBridge.setCurrentCooldown(entity, 3, 1);
            return;
        }
        final long now = CursedFateBridge.serverTick(entity);
        if (!KusakabeRuntimeState.hasDomainAtCaster(entity, now)) {
            CursedFateBridge.actionbar(entity, "I need my Simple Domain.");
            CursedFateBridge.setCurrentCooldown(entity, 3, 1);
            return;
        }
        // A pending new-shadow charge is consumed first and makes the cast free: drainCE is
        // skipped and the cooldown becomes 0.
        final boolean free = KusakabeRuntimeState.consumeNewShadow(entity, now);
        if (!free && !CursedFateBridge.drainCE(entity, 75.0D)) {
            CursedFateBridge.setCurrentCooldown(entity, 3, 1);
            return;
        }
        final String style = KusakabeRuntimeState.domainStyle(entity, now);
        // The chant style has no waves: it rewrites the domain with the same center, radius and
        // fixed flag but an end of now + 60, and turns any pending dash combo into the defensive
        // dash reward before consuming it.
        if ("chant".equals(style)) {
            KusakabePlayerAnimations.playTimedNonHeld(entity, KusakabePlayerAnimations.DEFLECTION, true,
                    KusakabePlayerAnimations.DEFLECTION_TICKS);
            maybeAddFocus(entity);
            final Vec3 center = KusakabeRuntimeState.domainCenter(entity, now);
            final boolean fixed = KusakabeRuntimeState.isDomainFixed(entity, now);
            final boolean dashReward = KusakabeRuntimeState.hasDashCombo(entity, now);
            KusakabeRuntimeState.setDomain(entity, "chant", now + 60L, KusakabeRuntimeState.domainRadius(entity, now), true, center.f_82479_, center.f_82480_, center.f_82481_, fixed, false);
            KusakabeRuntimeState.setDefensiveDashReward(entity, dashReward);
            KusakabeRuntimeState.consumeDashCombo(entity);
            KusakabeVfxHelper.playEveningMoonDefensive(entity, KusakabeRuntimeState.domainRadius(entity, now));
            CursedFateBridge.actionbar(entity, "Nothing gets through.");
            CursedFateBridge.setCurrentCooldown(entity, 3, free ? 0 : 10);
            return;
        }
        KusakabePlayerAnimations.playTimedNonHeld(entity, KusakabePlayerAnimations.EVENING_MOON, true,
                KusakabePlayerAnimations.EVENING_MOON_TICKS);
        final boolean dashCombo = KusakabeRuntimeState.hasDashCombo(entity, now);
        // In the crouch style the radius is at least the domain radius plus 1.5. For example, a
        // domain of 6 with an attack radius of 5 gives 7.5.
        double radius = KusakabeRuntimeState.attackRadius(entity, now);
        if ("crouch".equals(style))
            radius = Math.max(radius, KusakabeRuntimeState.domainRadius(entity, now) + 1.5D);
        int waves = EVENING_MOON_WAVES;
        final boolean hazy = KusakabeRuntimeState.hasHazy(entity, now);
        // Damage is fixed here for all fifteen waves. With a multiplier of 1, Hazy and Chant
        // together give 7.04 × 1.111… × 1.25 ≈ 9.78 per wave.
        double damage = EVENING_MOON_DAMAGE * KusakabeRuntimeState.damageMultiplier(entity, now);
        if (hazy)
            damage *= 1.111111111111111D;
        if (CursedFateBridge.readBool(entity, "Chant"))
            damage *= 1.25D;
        // Hazy is consumed after its boost is read, so it boosts only this cast.
        KusakabeRuntimeState.consumeHazy(entity, now);
        KusakabeRuntimeState.setEveningMoonGuard(entity, now + 100L);
        // Only the last wave applies the long stun, and only for a dash combo outside the crouch
        // style.
        final boolean finalStun = dashCombo && !"crouch".equals(style);
        int startDelay = EVENING_MOON_WAVE_DELAY;
        int waveDelay = EVENING_MOON_WAVE_DELAY;
        if ("crouch".equals(style)) {
            // Roots the caster through the waves plus 5 ticks: 1 + 15 × 1 + 5 gives now + 21. With
            // a dash combo the root ends at a flat now + 29.
            final long rootUntil = now + (dashCombo ? 29L : startDelay + waves * waveDelay + 5L);
            KusakabeRuntimeState.rootMovement(entity, rootUntil);
            KusakabeCombatHelper.impactFrame(entity, 26);
        }
        scheduleSlashWaves(entity, radius, damage, style, waves, startDelay, waveDelay, finalStun);
        // The recast uses half the wave damage and a radius four beyond the current domain radius.
        if (dashCombo && "crouch".equals(style))
            scheduleShiftDashRecast(entity, KusakabeRuntimeState.domainRadius(entity, now) + 4.0D, damage * 0.5D, waves, waveDelay);
        // The dash combo is consumed only after both branches above have read it.
        KusakabeRuntimeState.consumeDashCombo(entity);
        maybeAddFocus(entity);
        // Cooldown is 0 when free, 15 for a crouch dash combo that queues the recast, and 10
        // otherwise.
        CursedFateBridge.setCurrentCooldown(entity, 3, free ? 0 : (dashCombo && "crouch".equals(style)) ? 15 : 10);
    }

    /**
     * Adds one focus on a random boolean from the level's random source, so on about half the
     * calls.
     */
    private static void maybeAddFocus(final Entity entity) {
        if (entity.m_9236_().f_46441_.m_188499_())
            CursedFateBridge.addFocus(entity, 1.0D);
    }

    private static void scheduleShiftDashRecast(final Entity entity, final double expandedRadius, final double damage, final int waves, final int waveDelay) {
        // The center is captured at scheduling, so the recast 30 ticks later reopens the domain
        // where it stood at the cast.
        final Vec3 center = KusakabeRuntimeState.domainCenter(entity, CursedFateBridge.serverTick(entity));
        KusakabeCTMod.queueServerWork(SHIFT_DASH_RECAST_DELAY, () -> {
            if (!isActiveCaster(entity))
                return;
            final long recastNow = CursedFateBridge.serverTick(entity);
            // Takes the later of the current domain end and recastNow + 40, so the recast never
            // shortens a longer domain.
            final long until = Math.max(KusakabeRuntimeState.domainUntil(entity), recastNow + SHIFT_DASH_EXTENSION_TICKS);
            KusakabeRuntimeState.setDomain(entity, "crouch", until, expandedRadius, false, center.f_82479_, center.f_82480_, center.f_82481_, true, entity.m_6144_());
            KusakabeRuntimeState.setEveningMoonGuard(entity, recastNow + 100L);
            KusakabeVfxHelper.playDomainOpen(entity, center.f_82479_, center.f_82480_, center.f_82481_, expandedRadius, "crouch_chant", false, true);
            scheduleShiftDashSlides(entity, center, expandedRadius, EVENING_MOON_WAVE_DELAY);
            // Slides start one tick in, and the second waves use the crouch_dash style with no
            // final stun.
            scheduleSlashWaves(entity, expandedRadius, damage, "crouch_dash", waves, EVENING_MOON_WAVE_DELAY, waveDelay, false);
        });
    }

    private static void scheduleShiftDashSlides(final Entity entity, final Vec3 center, final double radius, final int startDelay) {
        KusakabeCTMod.queueServerWork(startDelay, () -> {
            if (!isActiveCaster(entity))
                return;
            // Targets are gathered when the slides start, ordered nearest first by squared
            // distance to the caster, and capped at ten.
            final List<LivingEntity> targets = KusakabeCombatHelper.targetsInRadius(entity, center, radius).stream()
                    .sorted(Comparator.comparingDouble(candidate -> candidate.m_20280_(entity)))
                    .limit(MAX_SHIFT_DASH_SLIDES)
                    .toList();
            for (int i = 0; i < targets.size(); i++) {
                final LivingEntity target = targets.get(i);
                // Slide i starts 2i ticks later, so the tenth starts at 18 ticks. Each slide adds
                // its own one-tick teleport before the next begins.
                final int delay = i * 2;
                KusakabeCTMod.queueServerWork(delay, () -> slideToTarget(entity, target));
            }
        });
    }

    private static void slideToTarget(final Entity entity, final LivingEntity target) {
        if (!isActiveCaster(entity) || target == null || !target.m_6084_())
            return;
        // Picks the landing side from the target's horizontal facing. If that is near zero, it
        // uses the side toward the caster, and failing that, +Z.
        Vec3 front = target.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (front.m_82556_() < 0.0001D)
            front = entity.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (front.m_82556_() < 0.0001D)
            front = new Vec3(0.0D, 0.0D, 1.0D);
        front = front.m_82541_();
        // Lands at least 1.15 in front of the target, or its width plus 0.8 if that is larger. For
        // example, a width of 0.6 gives 1.4.
        final double offset = Math.max(1.15D, target.m_20205_() + 0.8D);
        final Vec3 destination = target.m_20182_().m_82549_(front.m_82490_(offset));
        final Vec3 delta = destination.m_82546_(entity.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // Moves only when more than 0.2 away horizontally (0.04 squared). Speed is 0.75 × distance
        // clamped to 1..3, so 2 blocks gives 1.5 and 6 gives 3.
        if (delta.m_82556_() > 0.04D) {
            final Vec3 velocity = delta.m_82541_().m_82490_(Math.min(3.0D, Math.max(1.0D, delta.m_82553_() * 0.75D)));
            entity.m_20334_(velocity.f_82479_, 0.02D, velocity.f_82481_);
            entity.f_19864_ = true;
        }
        faceTarget(entity, target);
        KusakabeVfxHelper.playEveningMoonSlideDust(entity);
        // One tick later the caster is placed at the destination computed above, not a recomputed
        // one, provided both still qualify.
        KusakabeCTMod.queueServerWork(EVENING_MOON_WAVE_DELAY, () -> {
            if (!isActiveCaster(entity) || target == null || !target.m_6084_())
                return;
            teleportNearTarget(entity, target, destination);
            faceTarget(entity, target);
            KusakabeVfxHelper.playEveningMoonSlideDust(entity);
        });
    }

    private static void teleportNearTarget(final Entity entity, final LivingEntity target, final Vec3 destination) {
        // Height is read from the target now, not from destination, so it follows a target that
        // rose or fell since the slide began.
        final double y = target.m_20186_();
        // Players are moved through their connection with their current rotation kept; other
        // entities are moved directly.
        if (entity instanceof ServerPlayer player)
            player.f_8906_.m_9774_(destination.f_82479_, y, destination.f_82481_, player.m_146908_(), player.m_146909_());
        else
            entity.m_6021_(destination.f_82479_, y, destination.f_82481_);
        // Clears the horizontal speed left over from the slide.
        entity.m_20334_(0.0D, 0.02D, 0.0D);
        entity.f_19864_ = true;
    }

    private static void faceTarget(final Entity entity, final LivingEntity target) {
        final Vec3 delta = target.m_20182_().m_82546_(entity.m_20182_());
        // Skips when the two are nearly stacked horizontally, where atan2 gives no stable heading.
        if (delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_ < 0.0001D)
            return;
        // Subtracting 90 maps the atan2 angle to the game's yaw, where +Z is 0. A target due +Z
        // gives atan2(1, 0) = 90, so the yaw is 0.
        final float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        entity.m_146922_(yaw);
        if (entity instanceof LivingEntity living)
            living.m_5616_(yaw);
    }

    private static void scheduleSlashWaves(final Entity entity, final double radius, final double damage, final String style, final int waves, final int startDelay,
                                           final int waveDelay, final boolean finalStun) {
        for (int wave = 0; wave < waves; wave++) {
            // Wave w fires at startDelay + w × waveDelay, and only index waves − 1 can receive
            // finalStun.
            final int delay = startDelay + wave * waveDelay;
            final int waveIndex = wave;
            KusakabeCTMod.queueServerWork(delay, () -> slashWave(entity, radius, damage, finalStun && waveIndex == waves - 1, style, waveIndex));
        }
    }

    private static void slashWave(final Entity caster, final double radius, final double damage, final boolean stun, final String style, final int wave) {
        if (!isActiveCaster(caster))
            return;
        final long now = CursedFateBridge.serverTick(caster);
        final boolean maculation = "maculation".equals(style);
        // The maculation style fires only while the caster is inside it.
        if (maculation && !KusakabeRuntimeState.isInsideMaculation(caster, now))
            return;
        KusakabeVfxHelper.playEveningMoonWave(caster, radius, style, wave);
        final Vec3 domainCenter = KusakabeRuntimeState.domainCenter(caster, now);
        // Maculation centers the search on the caster, then the filter keeps only targets within
        // the domain radius of the domain center.
        final Vec3 center = maculation ? caster.m_20182_() : domainCenter;
        final double domainRadius = KusakabeRuntimeState.domainRadius(caster, now);
        final List<LivingEntity> targets = KusakabeCombatHelper.targetsInRadius(caster, center, radius).stream()
                .filter(candidate -> !maculation || candidate.m_20182_().m_82557_(domainCenter) <= domainRadius * domainRadius)
                .toList();
        for (final LivingEntity target : targets) {
            // Immunity is reset first so that waves one tick apart each deal damage.
            KusakabeCombatHelper.resetDamageImmunity(target);
            KusakabeCombatHelper.dealInnateDamage(caster, target, damage);
            // Zeroes horizontal motion and keeps only downward vertical speed, so a wave never
            // lifts a target.
            target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
            target.f_19864_ = true;
            // The stun wave uses 10 here and a 20-tick stun, instead of 6 and 8.
            KusakabeCombatHelper.targetImpact(caster, target, 0.0D, 0.0D, stun ? 10 : 6);
            KusakabeCombatHelper.barrageLock(target, 14);
            KusakabeCombatHelper.stun(target, stun ? 20 : 8);
            KusakabeCombatHelper.slashParticles(caster, target, false);
        }
    }

    /**
     * Re-checked in every queued task: a null, client-side or dead caster, or one failing
     * CursedFateBridge.isKusakabe, skips the task.
     */
    private static boolean isActiveCaster(final Entity entity) {
        return entity != null && !entity.m_9236_().m_5776_() && entity.m_6084_() && CursedFateBridge.isKusakabe(entity);
    }
}
