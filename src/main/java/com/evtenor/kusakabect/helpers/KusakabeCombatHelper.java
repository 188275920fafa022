/*
 * Static combat helpers that find targets and apply hit effects for the mod's abilities. Every
 * target search builds an axis-aligned box around a point, asks the source's level for the living
 * entities inside it, and filters each one through validTarget, so all finders share the same
 * exclusion rules. The hit helpers either run a CursedFate command to deal damage, or change a
 * target's effects and motion directly. Most of them return early under the same level check on
 * the target or source.
 */
package com.evtenor.kusakabect.helpers;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KusakabeCombatHelper {
    private KusakabeCombatHelper() {
    }

    /**
     * The box is centred half the range ahead of a point at 55% of the source's height. For
     * example, range 4 and width 1.5 put the centre 2 blocks ahead, reaching 1.5 to each side and
     * 1.6 up and down. The box corners can therefore reach past the range and are trimmed by the
     * filter below. Returns null when nothing qualifies.
     */
    public static LivingEntity frontalTarget(Entity source, double range, double width) {
        if (source == null) return null;
        Level level = source.m_9236_();
        Vec3 forward = source.m_20154_().m_82541_();
        Vec3 origin = source.m_20182_().m_82520_(0.0D, source.m_20206_() * 0.55D, 0.0D);
        Vec3 center = origin.m_82549_(forward.m_82490_(range * 0.5D));
        AABB box = new AABB(center, center).m_82377_(width, 1.6D, width);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box, target -> validTarget(source, target));
        // Keep only targets within range and roughly in front of the source, then take the closest.
        return candidates.stream()
                .filter(target -> {
                    Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
                    // Squared lengths are compared so no square root is needed. A dot product
                    // above 0.35 between the normalized offset and forward keeps targets within
                    // roughly 69.5 degrees of forward. Targets are measured at half their height,
                    // not at their feet.
                    return to.m_82556_() <= range * range && to.m_82541_().m_82526_(forward) > 0.35D;
                })
                .min(Comparator.comparingDouble(target -> target.m_20280_(source)))
                .orElse(null);
    }

    /**
     * Uses the source's own position as the centre.
     */
    public static LivingEntity nearestInRadius(Entity source, double radius) {
        if (source == null) return null;
        return nearestInRadius(source, source.m_20182_(), radius);
    }

    public static LivingEntity nearestInRadius(Entity source, Vec3 center, double radius) {
        if (source == null || center == null) return null;
        // The box is half as tall as it is wide. The candidate with the smallest squared distance
        // to the centre is returned, or null if there is none.
        AABB box = new AABB(center, center).m_82377_(radius, radius * 0.5D, radius);
        return source.m_9236_().m_6443_(LivingEntity.class, box, target -> validTarget(source, target)).stream()
                .min(Comparator.comparingDouble(target -> target.m_20238_(center)))
                .orElse(null);
    }

    public static List<LivingEntity> targetsInRadius(Entity source, double radius) {
        // An empty immutable list stands in for a null source.
        if (source == null) return List.of();
        return targetsInRadius(source, source.m_20182_(), radius);
    }

    public static List<LivingEntity> targetsInRadius(Entity source, Vec3 center, double radius) {
        if (source == null || center == null) return List.of();
        AABB box = new AABB(center, center).m_82377_(radius, radius * 0.5D, radius);
        // Returns the query's list as is, unsorted.
        return source.m_9236_().m_6443_(LivingEntity.class, box, target -> validTarget(source, target));
    }

    public static void dealInnateDamage(Entity source, LivingEntity target, double damage) {
        if (source == null || target == null || target.m_9236_().m_5776_()) return;
        String attacker = source.m_6302_();
        // Damage is scaled before it is formatted into a command run against the target. For
        // example, 10 at a scale of 1.5 sends 15, with the string taken from the source filling
        // the attacker slot.
        double scaled = damage * CursedFateBridge.outputDamageScale(source);
        CursedFateBridge.run(target, "/cursedfate Addon DealDamageInnate @s " + attacker + " " + CursedFateBridge.format(scaled));
    }

    public static void resetDamageImmunity(LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()) return;
        // Sets both of these per-entity counters on the target to 0.
        target.f_19802_ = 0;
        target.f_20916_ = 0;
    }

    public static void barrageLock(LivingEntity target, int ticks) {
        if (target == null) return;
        // Amplifier 6. The three false flags turn off ambient, particles and icon. Unlike the
        // impact helpers, this applies no level check.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false, false));
    }

    public static void impactFrame(Entity source, int ticks) {
        if (ticks <= 0 || !(source instanceof LivingEntity living) || living.m_9236_().m_5776_()) return;
        // Applies amplifier 127 to the source itself, so an attack can hold its user for a few
        // ticks. Zero or negative ticks and non-living sources are skipped.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 127, false, false, false));
    }

    public static void swordImpact(Entity source, LivingEntity target, double horizontal, double vertical, int targetTicks, int sourceTicks) {
        // The source is frozen first, then the target. Each part checks its own inputs, so a null
        // target still freezes the source.
        impactFrame(source, sourceTicks);
        targetImpact(source, target, horizontal, vertical, targetTicks);
    }

    public static void targetImpact(Entity source, LivingEntity target, double horizontal, double vertical, int ticks) {
        if (target == null || target.m_9236_().m_5776_()) return;
        // With ticks at 0 the effect is skipped, but knockback still runs.
        if (ticks > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 127, false, false, false));
        }
        knockAway(source, target, horizontal, vertical);
    }

    public static void knockAway(Entity source, Entity target, double strength, double vertical) {
        // Skips only when strength and vertical are both non-positive, so a pure upward pop such
        // as strength 0, vertical 0.4 still applies. The push is horizontal, from source to
        // target.
        if (source == null || target == null || target.m_9236_().m_5776_() || strength <= 0.0D && vertical <= 0.0D) return;
        Vec3 push = target.m_20182_().m_82546_(source.m_20182_());
        push = new Vec3(push.f_82479_, 0.0D, push.f_82481_);
        // Fall back to the source's look direction, then to +Z, when the entities overlap horizontally.
        if (push.m_82556_() < 1.0E-4D) {
            Vec3 look = source.m_20154_();
            push = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (push.m_82556_() < 1.0E-4D) push = new Vec3(0.0D, 0.0D, 1.0D);
        push = push.m_82541_();
        // Normalizing makes strength the exact horizontal speed added. For example, a target 3
        // east and 4 south gives (0.6, 0.8), and strength 1.5 adds (0.9, vertical, 1.2) on top of
        // the existing motion.
        target.m_20256_(target.m_20184_().m_82520_(push.f_82479_ * strength, vertical, push.f_82481_ * strength));
        target.f_19864_ = true;
    }

    /**
     * Uses the same direction rule as knockAway, but replaces the horizontal motion instead of
     * adding to it. Vertical motion becomes the larger of its current value and vertical, so a
     * target already rising is not slowed.
     */
    public static void controlledKnockAway(Entity source, Entity target, double strength, double vertical) {
        if (source == null || target == null || target.m_9236_().m_5776_() || strength <= 0.0D && vertical <= 0.0D) return;
        Vec3 push = target.m_20182_().m_82546_(source.m_20182_());
        push = new Vec3(push.f_82479_, 0.0D, push.f_82481_);
        if (push.m_82556_() < 1.0E-4D) {
            Vec3 look = source.m_20154_();
            push = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (push.m_82556_() < 1.0E-4D) push = new Vec3(0.0D, 0.0D, 1.0D);
        push = push.m_82541_();
        target.m_20334_(push.f_82479_ * strength, Math.max(target.m_20184_().f_82480_, vertical), push.f_82481_ * strength);
        target.f_19864_ = true;
    }

    public static void stun(LivingEntity target, int ticks) {
        if (target == null) return;
        // Applies the impactFrame effect at amplifier 127 plus a second hidden effect at amplifier
        // 4, with no level check.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 127, false, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 4, false, false, false));
    }

    public static void slashParticles(Entity source, LivingEntity target, boolean blue) {
        KusakabeVfxHelper.playTargetSlash(source, target, blue);
    }

    public static boolean validTarget(Entity source, LivingEntity target) {
        // Rejects null inputs, the source itself, targets failing the first liveness check, armor
        // stands that pass their flag check or carry the kusakabeDomainFxAnchor tag, players in
        // either excluded state, and any target for which the final check against the source is
        // true.
        if (source == null || target == null || target == source || !target.m_6084_()) return false;
        if (target instanceof ArmorStand stand && (stand.m_31677_() || target.getPersistentData().m_128471_("kusakabeDomainFxAnchor"))) return false;
        if (target instanceof Player player && (player.m_5833_() || player.m_7500_())) return false;
        return !target.m_7307_(source);
    }
}
