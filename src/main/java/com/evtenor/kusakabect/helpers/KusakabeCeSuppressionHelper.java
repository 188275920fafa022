/*
 * Applies Cursedfate's stop-cursed-energy-regen effect for 12 ticks to living entities in a
 * caster's domain, or to an entity itself, and rolls back any CE gained between suppressions. Each
 * target stores the tick and CE value of its last suppression in its persistent data, and the next
 * call compares against them.
 */
package com.evtenor.kusakabect.helpers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class KusakabeCeSuppressionHelper {
	private static final ResourceLocation STOP_CE_REGEN = new ResourceLocation("cursedfate", "stop_cursed_energy_regen");
	private static final String LAST_CE = "kusakabeCeSuppressionLast";
	private static final String LAST_TICK = "kusakabeCeSuppressionTick";
	private static final int EFFECT_TICKS = 12;

	private KusakabeCeSuppressionHelper() {
	}

	/**
	 * Runs only on a ServerLevel with a positive domain radius. The search box is flattened:
	 * radius 10 spans 11 blocks sideways but only 6 up and down, so the region is the domain
	 * sphere cut to that slab.
	 */
	public static void suppressTargets(Entity caster, long now) {
		if (!(caster.m_9236_() instanceof ServerLevel level))
			return;
		double radius = KusakabeRuntimeState.domainRadius(caster, now);
		if (radius <= 0.0D)
			return;
		Vec3 center = KusakabeRuntimeState.domainCenter(caster, now);
		double radiusSqr = radius * radius;
		AABB area = new AABB(center, center).m_82377_(radius + 1.0D, radius * 0.5D + 1.0D, radius + 1.0D);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
				candidate -> shouldSuppress(caster, candidate, center, radiusSqr)))
			suppress(target, now);
	}

	public static void suppressSelf(Entity entity, long now) {
		if (entity instanceof LivingEntity living)
			suppress(living, now);
	}

	/**
	 * Excludes null, the caster and entities failing the m_6084_ or m_7307_ checks, then compares
	 * squared distance to the domain centre.
	 */
	private static boolean shouldSuppress(Entity caster, LivingEntity target, Vec3 center, double radiusSqr) {
		return target != null && target != caster && target.m_6084_() && !target.m_7307_(caster)
				&& target.m_20238_(center) <= radiusSqr;
	}

	private static void suppress(LivingEntity target, long now) {
		// If the effect is not registered, no effect is applied, but the CE rollback still runs.
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(STOP_CE_REGEN);
		// Amplifier 0, not ambient, with no particles and no icon.
		if (effect != null)
			target.m_7292_(new MobEffectInstance(effect, EFFECT_TICKS, 0, false, false, false));

		// Undo any CE gained since the last suppression while it is still within the effect window.
		double current = CursedFateBridge.readCE(target);
		long previousTick = target.getPersistentData().m_128454_(LAST_TICK);
		double previous = target.getPersistentData().m_128459_(LAST_CE);
		// Example: last suppressed at tick 100 with CE 50, then at tick 108 CE reads 53, so 50 is
		// written back. At tick 113 the window (100 + 12) has passed and the gain stays. A stored
		// tick of 0 counts as no earlier record.
		if (previousTick > 0L && previousTick + EFFECT_TICKS >= now && current > previous + 0.001D) {
			CursedFateBridge.writeDouble(target, "CursedEnegry", previous);
			current = previous;
		}
		// The record is rewritten on every call, so each rollback compares against the latest
		// suppression.
		target.getPersistentData().m_128356_(LAST_TICK, now);
		target.getPersistentData().m_128347_(LAST_CE, current);
	}
}
