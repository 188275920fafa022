/*
 * Performs a forward sword slash. execute allows the cast only when the kusakabeSimpleCheck flag
 * is not yet set, the caster has a main-hand sword, and either a new-shadow charge is consumed or
 * 50 CE is drained; it then builds damage from runtime state. hitBatto pushes the caster forward
 * and picks targets in one of two ways: a radius around the domain or maculation centre, or a
 * forward strip built by sweepTargets. Each target takes damage, knockback, a 14-tick lock and
 * slash effects, and an empty list plays a whiff instead. Cooldown slot 1 is reset when a dash
 * combo lands inside a domain; otherwise it is set to 0 or 5.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Ability1Procedure {
    private static final double SLIDE_SPEED = 1.15D;
    private static final double EXTRA_SIDE_REACH = 0.15D;

    private Ability1Procedure() {
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || entity.getPersistentData().m_128471_("kusakabeSimpleCheck")) {
            return;
        }
        // The flag is set before any other check, so a repeat call on the same entity returns at
        // once while the flag stays set; nothing here clears it.
        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", true);

        CursedFateBridge.clearAbility(entity);
        if (!KusakabeWeaponHelper.hasMainHandSword(entity)) {
            CursedFateBridge.actionbar(entity, "I need a sword.");
            CursedFateBridge.setCurrentCooldown(entity, 1, 1);
            return;
        }

        long now = CursedFateBridge.serverTick(entity);
        boolean newShadow = KusakabeRuntimeState.consumeNewShadow(entity, now);
        // A consumed new-shadow charge skips the CE cost, while a failed drain ends the cast with
        // a cooldown of 1.
        if (!newShadow && !CursedFateBridge.drainCE(entity, 50.0D)) {
            CursedFateBridge.setCurrentCooldown(entity, 1, 1);
            return;
        }

        boolean domain = KusakabeRuntimeState.hasDomainAtCaster(entity, now);
        // The radius is floored at 5, so an attackRadius of 3 becomes 5.
        double radius = Math.max(5.0D, KusakabeRuntimeState.attackRadius(entity, now));
        double range = KusakabeRuntimeState.hasHazy(entity, now) ? 8.5D : 5.0D;
        boolean hazy = KusakabeRuntimeState.hasHazy(entity, now);
        // With a multiplier of 1, Chant and a ready combo, the damage becomes 29 × 1.25 × 1.5 =
        // 54.375.
        double damage = 29.0D * KusakabeRuntimeState.damageMultiplier(entity, now);
        if (CursedFateBridge.readBool(entity, "Chant")) {
            damage *= 1.25D;
        }
        if (hazy) {
            // Hazy was already read into range and hazy above, so this cast keeps the bonus it
            // consumes.
            KusakabeRuntimeState.consumeHazy(entity, now);
        }
        boolean comboReady = KusakabeRuntimeState.hasDashCombo(entity, now);
        // The cooldown resets only when a ready combo and a domain coincide.
        boolean resetCooldown = comboReady && domain;
        if (comboReady) {
            damage *= 1.5D;
            KusakabeRuntimeState.consumeDashCombo(entity);
        }

        KusakabePlayerAnimations.play(entity, KusakabePlayerAnimations.SLASH, true);
        hitBatto(entity, damage, hazy, domain, comboReady, range, radius);
        if (resetCooldown) {
            CursedFateBridge.resetCurrentCooldown(entity, 1);
        } else {
            CursedFateBridge.setCurrentCooldown(entity, 1, newShadow ? 0 : 5);
        }
    }

    private static void hitBatto(Entity caster, double damage, boolean hazy, boolean domain, boolean comboReady, double range, double radius) {
        if (caster == null || caster.m_9236_().m_5776_() || !caster.m_6084_()) {
            return;
        }
        Vec3 look = horizontalLook(caster);
        // Horizontal speed becomes the facing vector times 1.15, and the vertical part keeps at
        // least 0.04.
        caster.m_20334_(look.f_82479_ * SLIDE_SPEED, Math.max(0.04D, caster.m_20184_().f_82480_), look.f_82481_ * SLIDE_SPEED);
        caster.f_19812_ = true;
        KusakabeCombatHelper.impactFrame(caster, hazy || comboReady ? 4 : 3);

        long now = CursedFateBridge.serverTick(caster);
        boolean maculation = KusakabeRuntimeState.hasMaculation(caster, now);
        Vec3 domainCenter = KusakabeRuntimeState.domainCenter(caster, now);
        // Under maculation the search is centred on the caster, but the filter keeps only
        // candidates whose squared distance to the domain centre is within the squared domain
        // radius.
        Vec3 attackCenter = maculation ? caster.m_20182_() : domainCenter;
        List<LivingEntity> targets;
        if (domain) {
            // The search radius is at least 8, so a radius of 5 gives 8 and a radius of 7 gives 9.
            targets = KusakabeCombatHelper.targetsInRadius(caster, attackCenter, Math.max(8.0D, radius + 2.0D)).stream()
                    .filter(candidate -> !maculation || candidate.m_20182_().m_82557_(domainCenter) <= KusakabeRuntimeState.domainRadius(caster, now) * KusakabeRuntimeState.domainRadius(caster, now))
                    .toList();
        } else {
            // The half-width becomes 3.55 when hazy, 3.35 with a combo, and 2.95 otherwise.
            targets = sweepTargets(caster, range, (hazy ? 3.4D : comboReady ? 3.2D : 2.8D) + EXTRA_SIDE_REACH);
        }

        if (targets.isEmpty()) {
            KusakabeVfxHelper.playBattoWhiff(caster, hazy, domain, comboReady);
            return;
        }
        for (LivingEntity target : targets) {
            KusakabeCombatHelper.dealInnateDamage(caster, target, damage);
            KusakabeCombatHelper.swordImpact(caster, target, hazy ? 0.95D : comboReady ? 0.82D : 0.58D, hazy ? 0.20D : 0.12D, hazy || comboReady ? 7 : 4, hazy || comboReady ? 5 : 3);
            KusakabeCombatHelper.barrageLock(target, 14);
            KusakabeVfxHelper.playBattoSlash(caster, target, hazy, domain, comboReady);
        }
    }

    private static List<LivingEntity> sweepTargets(Entity caster, double range, double width) {
        Vec3 look = horizontalLook(caster);
        Vec3 start = caster.m_20182_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // The box only pre-selects candidates, grown by the width sideways and 1.8 vertically; the
        // predicate below narrows it to a strip.
        AABB box = new AABB(start, end).m_82377_(width, 1.8D, width);
        return caster.m_9236_().m_6443_(LivingEntity.class, box, candidate -> {
            if (!KusakabeCombatHelper.validTarget(caster, candidate)) {
                return false;
            }
            Vec3 relative = candidate.m_20182_().m_82546_(start);
            // This dot product gives the candidate's distance along the facing direction.
            double forward = relative.f_82479_ * look.f_82479_ + relative.f_82481_ * look.f_82481_;
            // Candidates up to 0.75 behind the caster or 1.5 past the range still count.
            if (forward < -0.75D || forward > range + 1.5D) {
                return false;
            }
            // Removing the forward part leaves the sideways offset, whose squared length is
            // compared with width squared.
            double sideX = relative.f_82479_ - look.f_82479_ * forward;
            double sideZ = relative.f_82481_ - look.f_82481_ * forward;
            return sideX * sideX + sideZ * sideZ <= width * width;
        });
    }

    private static Vec3 horizontalLook(Entity entity) {
        double yaw = Math.toRadians(entity.m_146908_());
        // Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0), and the result is always unit length with
        // y at 0.
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }
}
