/*
 * Intercepts attack, damage and knockback events for entities the Cursed Fate bridge reports as
 * Kusakabe and reshapes incoming hits from the runtime state. At HIGH priority, an attack that
 * meets an active deflect is cancelled outright, and a counter is sent back to a living attacker.
 * At LOWEST priority, damage that reaches the entity is scaled by domain style, guard and source
 * type. A thread-local flag keeps the counter from setting off another deflection, and the damage
 * type is read from registry keys and, for normal damage, the call stack.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeCombatHelper;
import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.helpers.KusakabeVfxHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class KusakabeDefenseProcedure {
    // Set while the counter damage is dealt, so it does not trigger another deflection
    private static final ThreadLocal<Boolean> APPLYING_DEFLECTION_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Keys into the damage-type registry, checked through the source's type test in
     * isInnateSource.
     */
    private static final ResourceKey<DamageType> CURSED_FATE_INNATE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("cursedfate", "innate"));
    private static final ResourceKey<DamageType> CURSED_FATE_NORMAL_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("cursedfate", "normal_damage"));

    private KusakabeDefenseProcedure() {}

    /**
     * HIGH priority lets the cancellation take effect before lower-priority listeners on the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_() || !CursedFateBridge.isKusakabe(target)) return;
        if (APPLYING_DEFLECTION_DAMAGE.get()) return;

        long now = CursedFateBridge.serverTick(target);
        // Dash immunity cancels every attack here, whether or not it is a combat source.
        if (KusakabeRuntimeState.hasHazyDashImmunity(target, now)) {
            event.setCanceled(true);
            return;
        }

        String style = KusakabeRuntimeState.domainStyle(target, now);
        boolean pureDeflect = KusakabeRuntimeState.isDefensive(target, now);
        // The crouch deflect needs three things together: the evening-moon guard, the "crouch"
        // domain style, and an attacker placed inside the domain.
        boolean crouchDeflect = KusakabeRuntimeState.hasEveningMoonGuard(target, now)
                && "crouch".equals(style)
                && sourceStartsInsideDomain(target, event.getSource(), now);
        boolean activeDeflect = pureDeflect || crouchDeflect;
        // Environmental sources with no living entity and no innate type are left alone, even when
        // a deflect is active.
        if (!activeDeflect || !isCombatSource(event.getSource())) return;

        event.setCanceled(true);
        KusakabeRuntimeState.markDeflected(target);

        // Uses the first non-null of the source's two entity accessors, so projectiles and
        // indirect hits still resolve to some entity.
        Entity attacker =
                event.getSource().m_7640_() != null ? event.getSource().m_7640_() : event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker) {
            // The base counter is 14 scaled by the multiplier, so a multiplier of 1.5 deals 21.
            double damage = 14.0 * KusakabeRuntimeState.damageMultiplier(target, now);
            APPLYING_DEFLECTION_DAMAGE.set(true);
            try {
                KusakabeCombatHelper.dealInnateDamage(target, livingAttacker, damage);
            } finally {
                // Clears the flag in finally so a throwing damage call cannot leave deflection
                // disabled on this thread.
                APPLYING_DEFLECTION_DAMAGE.remove();
            }

            KusakabeCombatHelper.barrageLock(livingAttacker, 3);
        }

        // These effects also run when there is no living attacker, with attacker possibly null.
        KusakabeCombatHelper.impactFrame(target, 3);
        KusakabeCombatHelper.controlledKnockAway(target, attacker, 0.32, 0.06);

        KusakabePlayerAnimations.playTimedNonHeld(target, KusakabePlayerAnimations.DEFLECTION, true,
                KusakabePlayerAnimations.DEFLECTION_TICKS);
        KusakabeVfxHelper.playDeflect(target, attacker);
        CursedFateBridge.actionbar(target, "Deflected!");
    }

    /**
     * LOWEST priority makes the scaling act on the amount left after the other listeners have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_() || !CursedFateBridge.isKusakabe(target)) return;

        long now = CursedFateBridge.serverTick(target);
        if (KusakabeRuntimeState.hasHazyDashImmunity(target, now)) {
            event.setAmount(0.0F);
            return;
        }
        // Every reduction below needs the domain to be present at the caster; hazy-dash zeroing
        // above does not.
        if (!KusakabeRuntimeState.hasDomainAtCaster(target, now)) return;

        DamageSource source = event.getSource();
        float amount = event.getAmount();
        String style = KusakabeRuntimeState.domainStyle(target, now);

        // Unlike the attack handler, this path only zeroes the amount, with no counter and no
        // crouch variant.
        if (KusakabeRuntimeState.isDefensive(target, now) && isCombatSource(source)) {
            event.setAmount(0.0F);
            KusakabeRuntimeState.markDeflected(target);
            return;
        }

        // Automatic programming cuts damage from sources inside the domain to 40% before the
        // innate factors apply, so innate damage of 10 with no guard and no maculation gives
        // 10*0.40*0.67 = 2.68.
        if (KusakabeRuntimeState.isAutomaticProgramming(target)
                && sourceStartsInsideDomain(target, source, now)) {
            amount *= 0.40F;
        }

        boolean innateDamage = isInnateSource(source);
        // Guard plus crouch overrides the general innate path with a flat half, so 10 becomes 5.
        if (innateDamage && KusakabeRuntimeState.hasEveningMoonGuard(target, now) && "crouch".equals(style)) {
            amount *= 0.50F;
        } else if (innateDamage) {
            amount *= 0.67F;
            if (KusakabeRuntimeState.hasEveningMoonGuard(target, now)) {
                // With the guard, crouch or maculation keeps 83% and any other style 73%, so
                // innate 10 under maculation becomes 10*0.67*0.83 ≈ 5.56.
                amount *= "crouch".equals(style) || "maculation".equals(style) ? 0.83F : 0.73F;
            } else if ("maculation".equals(style)) {
                amount *= 0.83F;
            }
        } else if ("maculation".equals(style) && source.m_7639_() instanceof LivingEntity) {
            amount *= 0.67F;
        }

        // Clamping keeps the amount at or above zero.
        event.setAmount(Math.max(0.0F, amount));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_() || !CursedFateBridge.isKusakabe(target)) return;
        long now = CursedFateBridge.serverTick(target);
        // Knockback is cancelled while inside maculation or during dash immunity, with no check on
        // the source.
        if (KusakabeRuntimeState.isInsideMaculation(target, now)
                || KusakabeRuntimeState.hasHazyDashImmunity(target, now)) {
            event.setCanceled(true);
        }
    }

    private static boolean isCombatSource(DamageSource source) {
        return isInnateSource(source)
                || source.m_7639_() instanceof LivingEntity
                || source.m_7640_() instanceof LivingEntity;
    }

    /**
     * The radius has a floor of 2, so a domain radius of 1 still tests a squared distance against
     * 4; a source with no entity counts as inside only if it is innate.
     */
    private static boolean sourceStartsInsideDomain(LivingEntity target, DamageSource source, long now) {
        Entity attacker =
                source.m_7640_() != null ? source.m_7640_() : source.m_7639_();
        if (attacker == null) return isInnateSource(source);
        double radius = Math.max(2.0D, KusakabeRuntimeState.domainRadius(target, now));
        Vec3 center = KusakabeRuntimeState.domainCenter(target, now);
        return attacker.m_20238_(center) <= radius * radius;
    }

    private static boolean isInnateSource(DamageSource source) {
        return source.m_276093_(CURSED_FATE_INNATE) || isCursedFateProcedureNormalDamage(source);
    }

    // Normal damage counts as innate only when the nearest Cursed Fate procedure on the stack is not a weapon/katana one
    private static boolean isCursedFateProcedureNormalDamage(DamageSource source) {
        if (!source.m_276093_(CURSED_FATE_NORMAL_DAMAGE)) return false;
        // Walks the stack from the top; the first frame under the cursedfate.procedures package
        // decides, and if there is none the result is false.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            String name = frame.getClassName();
            if (!name.startsWith("cursedfate.procedures.")) continue;
            return !name.contains("WeaponAbilities") && !name.contains("Katana");
        }
        return false;
    }
}
