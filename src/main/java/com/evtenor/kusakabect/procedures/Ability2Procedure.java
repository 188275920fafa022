/*
 * Runs a dash. execute uses the same one-shot flag and the same new-shadow-or-50-CE gate as the
 * slash, then reads Chant, Flow, sneaking and hazy state. It starts a paused dash animation,
 * queues launchDash for the animation's launch tick, and sets cooldown slot 2. launchDash checks
 * the caster again and plays dash effects. With Flow and a frontal target, it teleports the caster
 * behind that target through dashBehindTarget; otherwise it launches the caster along its facing.
 * Both paths open a 50-tick dash-combo window, which the slash procedure checks and consumes for
 * its bonus.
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

public final class Ability2Procedure {
    private static final int DASH_COMBO_TICKS = 50;
    private static final int HAZY_DASH_IMMUNITY_TICKS = 15;
    private static final double SHIFT_DASH_MIN_LIFT = 1.0D;
    private static final double SHIFT_DASH_MAX_LIFT = 1.20D;

    private Ability2Procedure() {
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || entity.getPersistentData().m_128471_("kusakabeSimpleCheck")) {
            return;
        }
        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);

        CursedFateBridge.clearAbility(entity);
        long now = CursedFateBridge.serverTick(entity);
        boolean newShadow = KusakabeRuntimeState.consumeNewShadow(entity, now);
        if (!newShadow && !CursedFateBridge.drainCE(entity, 50.0D)) {
            CursedFateBridge.setCurrentCooldown(entity, 2, 1);
            return;
        }

        boolean chant = CursedFateBridge.readBool(entity, "Chant");
        boolean flow = CursedFateBridge.readBool(entity, "Flow");
        boolean shiftDash = entity.m_6144_();
        double distance = chant ? 9.0D : 6.0D;
        boolean hazy = KusakabeRuntimeState.hasHazy(entity, now);
        // When a hazy-dash charge is consumed, immunity runs until 15 ticks past now.
        boolean hazyDash = KusakabeRuntimeState.consumeHazyDash(entity, now);
        if (hazyDash) {
            KusakabeRuntimeState.startHazyDashImmunity(entity, now + HAZY_DASH_IMMUNITY_TICKS);
        }
        // Hazy takes priority over Flow for speed.
        double speed = hazy ? 2.5D : flow ? 2.10D : 1.70D;
        KusakabePlayerAnimations.playPausedWindow(entity, KusakabePlayerAnimations.DASH, true,
                KusakabePlayerAnimations.DASH_LAUNCH_TICK, KusakabePlayerAnimations.DASH_IMPACT_HOLD_TICKS);
        // The queued call captures these cast-time values, so launchDash must recheck the caster,
        // which may have changed by the time it runs.
        KusakabeCTMod.queueServerWork(KusakabePlayerAnimations.DASH_LAUNCH_TICK, () -> launchDash(entity, distance, speed, flow, chant, hazy, hazyDash, shiftDash));
        // The base cooldown is 7, or 4 inside maculation, and hazy halves it by integer division
        // with a floor of 2, so 7 becomes 3 and 4 becomes 2.
        int cd = KusakabeRuntimeState.isInsideMaculation(entity, now) ? 4 : 7;
        if (hazy) {
            cd = Math.max(2, cd / 2);
        }
        CursedFateBridge.setCurrentCooldown(entity, 2, newShadow ? 0 : cd);
    }

    private static void launchDash(Entity caster, double distance, double speed, boolean flow, boolean chant, boolean hazy, boolean hazyDash, boolean shiftDash) {
        if (!isActiveCaster(caster)) {
            return;
        }
        KusakabeVfxHelper.playDash(caster, distance, flow, chant, hazy || hazyDash);
        // Hazy dashes skip the impact frame.
        if (!hazyDash) {
            KusakabeCombatHelper.impactFrame(caster, hazy || flow ? 3 : 2);
        }

        if (flow) {
            LivingEntity target = KusakabeCombatHelper.frontalTarget(caster, distance + 2.5D, 3.0D);
            // When Flow finds no frontal target, or that target is dead, the code falls through to
            // a normal launch.
            if (target != null && dashBehindTarget(caster, target)) {
                KusakabeRuntimeState.startDashCombo(caster, CursedFateBridge.serverTick(caster) + DASH_COMBO_TICKS);
                CursedFateBridge.actionbar(caster, "Now's the time to Slash!");
                return;
            }
        }

        Vec3 look = horizontalLook(caster);
        // Sneaking gives 1.10 plus a tenth of the y part of m_20154_, clamped to 1.0–1.20.
        // Otherwise the lift is 0.18 plus 0.45 of that y, clamped to 0.14–0.42, so a y of 0.5
        // gives 0.405.
        double yLift = shiftDash
                ? Math.max(SHIFT_DASH_MIN_LIFT, Math.min(SHIFT_DASH_MAX_LIFT, caster.m_20154_().f_82480_ * 0.10D + 1.10D))
                : Math.max(0.14D, Math.min(0.42D, caster.m_20154_().f_82480_ * 0.45D + 0.18D));
        caster.m_20334_(look.f_82479_ * speed, yLift, look.f_82481_ * speed);
        caster.f_19812_ = true;
        KusakabeRuntimeState.startDashCombo(caster, CursedFateBridge.serverTick(caster) + DASH_COMBO_TICKS);
        CursedFateBridge.actionbar(caster, "Now's the time to Slash!");
    }

    private static boolean dashBehindTarget(Entity caster, LivingEntity target) {
        if (caster == null || target == null || !target.m_6084_()) {
            return false;
        }
        Vec3 behind = target.m_20154_();
        Vec3 horizontalBehind = new Vec3(-behind.f_82479_, 0.0D, -behind.f_82481_);
        // If the target's m_20154_ has almost no horizontal part, the flattened offset from target
        // to caster is used instead, and if that is also near zero, +Z is used.
        if (horizontalBehind.m_82556_() < 1.0E-4D) {
            horizontalBehind = caster.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        }
        if (horizontalBehind.m_82556_() < 1.0E-4D) {
            horizontalBehind = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontalBehind = horizontalBehind.m_82541_();
        // The offset is at least 1.25, so an m_20205_ of 0.6 gives 1.45.
        double offset = Math.max(1.25D, target.m_20205_() + 0.85D);
        Vec3 spot = target.m_20182_().m_82549_(horizontalBehind.m_82490_(offset));
        // The caster takes the target's m_20186_ as its height, so it lands level with the target.
        caster.m_6021_(spot.f_82479_, target.m_20186_(), spot.f_82481_);
        faceTarget(caster, target);
        // Near-zero velocity after the teleport stops the caster from carrying any earlier
        // momentum.
        caster.m_20334_(0.0D, 0.05D, 0.0D);
        caster.f_19812_ = true;
        return true;
    }

    private static void faceTarget(Entity caster, LivingEntity target) {
        Vec3 delta = target.m_20182_().m_82546_(caster.m_20182_());
        // A caster directly above or below the target has no horizontal direction to face, so the
        // method returns.
        if (delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_ < 1.0E-4D) {
            return;
        }
        // This inverts horizontalLook: a target straight along +Z gives 90 − 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        caster.m_146922_(yaw);
        if (caster instanceof LivingEntity living) {
            living.m_5616_(yaw);
        }
    }

    private static Vec3 horizontalLook(Entity entity) {
        double yaw = Math.toRadians(entity.m_146908_());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    private static boolean isActiveCaster(Entity entity) {
        // The Kusakabe check means a caster who lost that state before the queued launch gets no
        // dash.
        return entity != null && !entity.m_9236_().m_5776_() && entity.m_6084_() && CursedFateBridge.isKusakabe(entity);
    }
}
