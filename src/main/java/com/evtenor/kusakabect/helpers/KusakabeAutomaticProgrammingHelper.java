/*
 * Runs Automatic Programming. While the entity's domain is active, each attack tick hits up to
 * four living targets inside both the attack radius and the domain, then keeps those hits from
 * raising Focus. All state lives in the entity's persistent data: the next attack tick, the next
 * animation tick, a 0–5 wave index, and a Focus baseline with a short lock window. tick expects a
 * steadily rising now, because every stored time is compared against it.
 */
package com.evtenor.kusakabect.helpers;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class KusakabeAutomaticProgrammingHelper {
	private static final String NEXT_COUNTER = "kusakabeAutomaticNextCounter";
	private static final String NEXT_ANIMATION = "kusakabeAutomaticNextAnimation";
	private static final String WAVE_INDEX = "kusakabeAutomaticWaveIndex";
	private static final String FOCUS_BASELINE = "kusakabeAutomaticFocusBaseline";
	private static final String FOCUS_LOCK_UNTIL = "kusakabeAutomaticFocusLockUntil";
	private static final int FOCUS_LOCK_TICKS = 5;
	private static final int MAX_TARGETS_PER_TICK = 4;
	private static final double AUTOMATIC_PROGRAMMING_DAMAGE = 4.333;

	private KusakabeAutomaticProgrammingHelper() {
	}

	/**
	 * Returns at once for a null entity, when the level check succeeds, or when no domain is
	 * active at now.
	 */
	public static void tick(Entity entity, long now) {
		if (entity == null || entity.m_9236_().m_5776_() || !KusakabeRuntimeState.hasDomain(entity, now))
			return;

		CompoundTag tag = entity.getPersistentData();
		// Runs before the attack-pacing check, so Focus stays capped on every tick of the lock
		// window, including ticks that do not attack.
		suppressDelayedFocusGain(entity, tag, now);
		if (tag.m_128454_(NEXT_COUNTER) > now)
			return;

		Vec3 domainCenter = KusakabeRuntimeState.domainCenter(entity, now);
		// The domain radius is floored at 2 so a tiny domain still reaches nearby targets.
		double domainRadius = Math.max(2.0D, KusakabeRuntimeState.domainRadius(entity, now));
		boolean maculation = KusakabeRuntimeState.hasMaculation(entity, now);
		// When the domain is fixed and the entity has left it, nothing is attacked. With
		// Maculation active, Automatic Programming is also switched off.
		if (KusakabeRuntimeState.isDomainFixed(entity, now)
				&& entity.m_20182_().m_82557_(domainCenter) > domainRadius * domainRadius) {
			if (maculation)
				KusakabeRuntimeState.disableAutomaticProgramming(entity);
			return;
		}

		Vec3 center = entity.m_20182_();
		// Example: attack radius 6 and domain radius 4 give 4. An attack radius of 1 is raised to
		// 2.
		double radius = Math.max(2.0D, Math.min(KusakabeRuntimeState.attackRadius(entity, now), domainRadius));
		double radiusSqr = radius * radius;
		List<LivingEntity> targets = KusakabeCombatHelper.targetsInRadius(entity, center, radius).stream()
				.filter(candidate -> candidate.m_20182_().m_82557_(center) <= radiusSqr)
				.filter(candidate -> candidate.m_20182_().m_82557_(domainCenter) <= domainRadius * domainRadius)
				.toList();
		if (targets.isEmpty())
			return;

		// A new animation starts only once the previous one's EVENING_MOON_TICKS have passed, even
		// though attacks repeat every 2 ticks.
		if (tag.m_128454_(NEXT_ANIMATION) <= now) {
			// Replay the slash animation only after the previous one has run its course.
			KusakabePlayerAnimations.playTimedNonHeld(entity, KusakabePlayerAnimations.EVENING_MOON, true,
					KusakabePlayerAnimations.EVENING_MOON_TICKS);
			tag.m_128356_(NEXT_ANIMATION, now + KusakabePlayerAnimations.EVENING_MOON_TICKS);
		}

		int wave = tag.m_128451_(WAVE_INDEX);
		double damage = AUTOMATIC_PROGRAMMING_DAMAGE * KusakabeRuntimeState.damageMultiplier(entity, now);
		// Records the Focus baseline before any hit, so the value written back afterwards excludes
		// Focus gained from these hits.
		double focusBefore = beginFocusLock(entity, tag, now);
		int hitCount = 0;
		for (LivingEntity target : targets) {
			if (target.m_20182_().m_82557_(center) > radiusSqr
					|| target.m_20182_().m_82557_(domainCenter) > domainRadius * domainRadius)
				continue;
			// Damage immunity is reset on each target so these hits, two ticks apart, are not
			// swallowed by invulnerability frames.
			KusakabeCombatHelper.resetDamageImmunity(target);
			KusakabeCombatHelper.dealInnateDamage(entity, target, damage);
			KusakabeCombatHelper.slashParticles(entity, target, false);
			if (++hitCount >= MAX_TARGETS_PER_TICK) {
				break;
			}
		}
		// Automatic hits must not build up Focus.
		CursedFateBridge.writeDouble(entity, "Focus", focusBefore);

		KusakabeVfxHelper.playEveningMoonWave(entity, radius, "flow", wave);
		// The wave index cycles 0 to 5, and the next attack is set 2 ticks later.
		tag.m_128405_(WAVE_INDEX, (wave + 1) % 6);
		tag.m_128356_(NEXT_COUNTER, now + 2L);
	}

	/**
	 * Inside an active lock window the baseline can only fall: a stored 10 with current Focus 12
	 * stays 10. Each call pushes the window to now + 5.
	 */
	private static double beginFocusLock(Entity entity, CompoundTag tag, long now) {
		double current = CursedFateBridge.readDouble(entity, "Focus");
		double baseline = tag.m_128454_(FOCUS_LOCK_UNTIL) > now
				? Math.min(current, tag.m_128459_(FOCUS_BASELINE))
				: current;
		tag.m_128347_(FOCUS_BASELINE, baseline);
		tag.m_128356_(FOCUS_LOCK_UNTIL, now + FOCUS_LOCK_TICKS);
		return baseline;
	}

	/**
	 * Once the window ends, both keys are removed. Inside it, Focus above the baseline is pushed
	 * back down, while Focus below it lowers the baseline, so spent Focus is kept. Example:
	 * baseline 10 with Focus 12 writes 10, and Focus 8 makes 8 the new baseline.
	 */
	private static void suppressDelayedFocusGain(Entity entity, CompoundTag tag, long now) {
		if (tag.m_128454_(FOCUS_LOCK_UNTIL) <= now) {
			tag.m_128473_(FOCUS_BASELINE);
			tag.m_128473_(FOCUS_LOCK_UNTIL);
			return;
		}
		double baseline = tag.m_128459_(FOCUS_BASELINE);
		double current = CursedFateBridge.readDouble(entity, "Focus");
		if (current > baseline) {
			CursedFateBridge.writeDouble(entity, "Focus", baseline);
		} else if (current < baseline) {
			tag.m_128347_(FOCUS_BASELINE, current);
		}
	}
}
