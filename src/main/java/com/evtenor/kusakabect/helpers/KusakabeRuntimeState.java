/*
 * Keeps each entity's Kusakabe technique state as entries in its persistent CompoundTag, under
 * keys that all start with the same prefix. Setters store absolute "until" ticks, flags and
 * coordinates; the has/consume queries compare those ticks with a caller-supplied now, so a value
 * at or below now counts as inactive. tick takes the current tick and runs the ongoing effects
 * first: domain visuals and suppression, the CE drain for Automatic Programming and Maculation,
 * root pinning and dash immunity. It then sweeps out expired keys. Maculation reuses the domain
 * center, radius and style keys and counts as a domain while it is active. clearAll removes every
 * key and resets the shared "SimpleDomain" flag.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.KusakabeCTMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class KusakabeRuntimeState {

    /**
     * Every key starts with this prefix. Some keys are also spelled out as literals further down
     * (disableAutomaticProgramming, clearAll, hasAnyState), so a rename has to change those
     * literals too.
     */
    private static final String PREFIX = "kusakabe";
    private static final String DOMAIN_STYLE = PREFIX + "DomainStyle";
    /**
     * Absolute server tick at which a plain domain ends. tick closes the domain once this value is
     * positive and reached. Maculation never writes it.
     */
    private static final String DOMAIN_UNTIL = PREFIX + "DomainUntil";
    private static final String DOMAIN_RADIUS = PREFIX + "DomainRadius";
    private static final String DOMAIN_X = PREFIX + "DomainX";
    private static final String DOMAIN_Y = PREFIX + "DomainY";
    private static final String DOMAIN_Z = PREFIX + "DomainZ";
    /**
     * When set, domainCenter returns the stored X/Y/Z instead of the entity's current position.
     */
    private static final String DOMAIN_FIXED = PREFIX + "DomainFixed";
    /**
     * Cleared by tick the first time m_6144_ returns false while the domain is up, and for the
     * "crouch" style that same moment triggers the crouch recovery animation.
     */
    private static final String DOMAIN_HOLD = PREFIX + "DomainHold";
    private static final String DEFENSIVE = PREFIX + "Defensive";
    /**
     * Set by markDeflected and reset by setDomain and consumedDeflection. At close, this flag
     * together with DEFENSIVE_DASH_REWARD zeroes a cooldown.
     */
    private static final String DEFLECTED = PREFIX + "Deflected";
    private static final String EVENING_MOON_UNTIL = PREFIX + "EveningMoonUntil";
    private static final String DASH_COMBO_UNTIL = PREFIX + "DashComboUntil";
    private static final String HAZY_UNTIL = PREFIX + "HazyUntil";
    private static final String HAZY_DASH_UNTIL = PREFIX + "HazyDashUntil";
    private static final String HAZY_DASH_IMMUNITY_UNTIL = PREFIX + "HazyDashImmunityUntil";
    private static final String NEW_SHADOW_UNTIL = PREFIX + "NewShadowUntil";
    private static final String SIMPLE_ROOT_UNTIL = PREFIX + "SimpleRootUntil";
    /**
     * Anchor that tickSimpleRoot returns a rooted entity to, captured when a root starts or when
     * the anchor is incomplete.
     */
    private static final String SIMPLE_ROOT_X = PREFIX + "SimpleRootX";
    private static final String SIMPLE_ROOT_Y = PREFIX + "SimpleRootY";
    private static final String SIMPLE_ROOT_Z = PREFIX + "SimpleRootZ";
    private static final String MACULATION_UNTIL = PREFIX + "MaculationUntil";
    /**
     * Set to 40 ticks after setMaculation. Until then tickMaculation cancels the caster's
     * horizontal motion.
     */
    private static final String MACULATION_ROOT_UNTIL = PREFIX + "MaculationRootUntil";
    private static final String BURNOUT_UNTIL = PREFIX + "BurnoutUntil";
    private static final String DEFENSIVE_DASH_REWARD = PREFIX + "DefensiveDashReward";
    private static final String AUTOMATIC_PROGRAMMING = PREFIX + "AutomaticProgramming";
    /**
     * Next-drain tick, CE snapshot and snapshot tick. tickAutomaticProgramming uses them to charge
     * CE once every 20 ticks and to undo any CE gained between ticks.
     */
    private static final String AUTOMATIC_NEXT_DRAIN = PREFIX + "AutomaticNextDrain";
    private static final String AUTOMATIC_LAST_CE = PREFIX + "AutomaticLastCe";
    private static final String AUTOMATIC_LAST_TICK = PREFIX + "AutomaticLastTick";
    private static final String MACULATION_NEXT_DRAIN = PREFIX + "MaculationNextDrain";
    private static final String MACULATION_LAST_CE = PREFIX + "MaculationLastCe";
    private static final String MACULATION_LAST_TICK = PREFIX + "MaculationLastTick";

    /**
     * attackRadius returns this during Maculation, so attacks reach 6 blocks while the domain
     * itself spans 33.
     */
    private static final double SIMPLE_ATTACK_RADIUS = 6.0;
    private static final double MACULATION_RADIUS = 33.0;
    /**
     * Charged once per 20-tick interval, so these are per-second costs at the usual 20 ticks per
     * second.
     */
    private static final double AUTOMATIC_DRAIN_PER_SECOND = 50.0;
    private static final double MACULATION_DRAIN_PER_SECOND = 35.0;

    private KusakabeRuntimeState() {
    }

    /**
     * The order matters here. The technique-disable check runs first, then the effect ticks, then
     * the expiry sweeps. That way an effect whose end tick equals now has already failed its ">
     * now" test and is simply closed by the sweep.
     */
    public static void tick(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        // hasDomain is true during Maculation, so the else-if stops a Maculation from being closed
        // twice. Maculation closes here without burnout.
        if (CursedFateBridge.hasTechniqueDisable(entity)) {
            if (hasMaculation(entity, now)) {
                clearMaculation(entity, false);
            } else if (hasDomain(entity, now)) {
                clearDomain(entity);
            }
        }
        if (hasDomain(entity, now)) {
            // The hold flag outlives the initial cast. The first tick on which m_6144_ returns
            // false ends the hold, so the recovery animation plays exactly once.
            if (persistentData.m_128471_(DOMAIN_HOLD) && !entity.m_6144_()) {
                persistentData.m_128379_(DOMAIN_HOLD, false);
                if ("crouch".equals(persistentData.m_128461_(DOMAIN_STYLE))) {
                    KusakabePlayerAnimations.playFromTickTimed(
                        entity,
                        KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH,
                        true,
                        KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH_HOLD_TICK,
                        KusakabePlayerAnimations.SIMPLE_DOMAIN_CROUCH_RECOVERY_TICKS);
                }
            }
            KusakabeVfxHelper.steadyDomainGlow(entity, now);
            KusakabeCeSuppressionHelper.suppressTargets(entity, now);
            // The Automatic Programming helper only ticks inside an active domain. The CE
            // bookkeeping below runs whether or not a domain is up.
            if (isAutomaticProgramming(entity)) {
                KusakabeAutomaticProgrammingHelper.tick(entity, now);
            }
        }
        if (isAutomaticProgramming(entity)) {
            tickAutomaticProgramming(entity, now);
        }
        // Immunity runs before the root tick so that a root applied during the dash is already
        // cleared and never pins the entity.
        tickHazyDashImmunity(entity, now);
        tickSimpleRoot(entity, now);
        if (hasMaculation(entity, now)) {
            tickMaculation(entity, now);
        }
        // Example: with DOMAIN_UNTIL 100 and now 100, hasDomain was false this tick, so no domain
        // effects ran, and the domain closes here with its animation stopped.
        if (persistentData.m_128454_(DOMAIN_UNTIL) > 0L && persistentData.m_128454_(DOMAIN_UNTIL) <= now) {
            clearDomain(entity);
        }
        // tickMaculation always pushes MACULATION_UNTIL to at least now + 2. This branch therefore
        // fires only when the stored value was positive but already at or before now when the tick
        // began.
        if (persistentData.m_128454_(MACULATION_UNTIL) > 0L && persistentData.m_128454_(MACULATION_UNTIL) <= now) {
            clearMaculation(entity, false);
        }
        // These sweeps delete lapsed timers so that hasAnyState, which only checks whether a key
        // is present, stops reporting them.
        if (persistentData.m_128454_(DASH_COMBO_UNTIL) <= now) {
            persistentData.m_128473_(DASH_COMBO_UNTIL);
        }
        if (persistentData.m_128454_(EVENING_MOON_UNTIL) <= now) {
            persistentData.m_128473_(EVENING_MOON_UNTIL);
        }
        if (persistentData.m_128454_(HAZY_UNTIL) <= now) {
            persistentData.m_128473_(HAZY_UNTIL);
        }
        if (persistentData.m_128454_(HAZY_DASH_UNTIL) <= now) {
            persistentData.m_128473_(HAZY_DASH_UNTIL);
        }
        if (persistentData.m_128454_(NEW_SHADOW_UNTIL) <= now) {
            persistentData.m_128473_(NEW_SHADOW_UNTIL);
        }
        // Removing the root also drops its anchor, so the next rootMovement captures a fresh
        // position.
        if (persistentData.m_128454_(SIMPLE_ROOT_UNTIL) <= now) {
            clearSimpleRoot(persistentData);
        }
        if (persistentData.m_128454_(BURNOUT_UNTIL) <= now) {
            persistentData.m_128473_(BURNOUT_UNTIL);
        }
    }

    /**
     * Convenience form that keeps the current center from domainCenter and the existing FIXED and
     * HOLD flags. Re-applying a domain therefore leaves a fixed center where it is, while a
     * non-fixed one is centered on the entity.
     */
    public static void setDomain(Entity entity, String style, long until, double radius, boolean defensive) {
        long now = CursedFateBridge.serverTick(entity);
        Vec3 center = domainCenter(entity, now);
        CompoundTag persistentData = entity.getPersistentData();
        setDomain(entity, style, until, radius, defensive,
            center.f_82479_,
            center.f_82480_,
            center.f_82481_,
            persistentData.m_128471_(DOMAIN_FIXED),
            persistentData.m_128471_(DOMAIN_HOLD));
    }

    /**
     * Writes every domain key in one go. DEFLECTED starts false, so only deflections made during
     * this domain count toward the close-time reward. Maculation keys are left untouched.
     */
    public static void setDomain(Entity entity, String style, long until, double radius, boolean defensive,
        double centerX, double centerY, double centerZ, boolean fixed, boolean hold) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128359_(DOMAIN_STYLE, style);
        persistentData.m_128356_(DOMAIN_UNTIL, until);
        persistentData.m_128347_(DOMAIN_RADIUS, radius);
        persistentData.m_128347_(DOMAIN_X, centerX);
        persistentData.m_128347_(DOMAIN_Y, centerY);
        persistentData.m_128347_(DOMAIN_Z, centerZ);
        persistentData.m_128379_(DOMAIN_FIXED, fixed);
        persistentData.m_128379_(DOMAIN_HOLD, hold);
        persistentData.m_128379_(DEFENSIVE, defensive);
        persistentData.m_128379_(DEFLECTED, false);
        CursedFateBridge.writeBool(entity, "SimpleDomain", true);
    }

    /**
     * Public close always stops the player animation. clearMaculation uses the private form so the
     * animation keeps running.
     */
    public static void clearDomain(Entity entity) {
        clearDomain(entity, true);
    }

    /**
     * Style and radius are read before their keys are removed, because the close VFX needs them.
     * Likewise the reward is decided before DEFLECTED and DEFENSIVE_DASH_REWARD are deleted.
     */
    private static void clearDomain(Entity entity, boolean stopAnimation) {
        CompoundTag persistentData = entity.getPersistentData();
        // A negative stored radius is clamped to 0 for the close effect.
        double radius = Math.max(0.0, persistentData.m_128459_(DOMAIN_RADIUS));
        String style = persistentData.m_128461_(DOMAIN_STYLE);
        persistentData.m_128473_(DOMAIN_STYLE);
        persistentData.m_128473_(DOMAIN_UNTIL);
        persistentData.m_128473_(DOMAIN_RADIUS);
        persistentData.m_128473_(DOMAIN_X);
        persistentData.m_128473_(DOMAIN_Y);
        persistentData.m_128473_(DOMAIN_Z);
        persistentData.m_128473_(DOMAIN_FIXED);
        persistentData.m_128473_(DOMAIN_HOLD);
        persistentData.m_128473_(DEFENSIVE);
        // Example: setDefensiveDashReward(true) followed by markDeflected during the domain gives
        // reward=true. The first ABILITY_2 slot found by firstSlotForAbility then gets cooldown 0.
        boolean reward = persistentData.m_128471_(DEFENSIVE_DASH_REWARD)
            && persistentData.m_128471_(DEFLECTED);
        persistentData.m_128473_(DEFENSIVE_DASH_REWARD);
        persistentData.m_128473_(DEFLECTED);
        CursedFateBridge.writeBool(entity, "SimpleDomain", false);
        CursedFateBridge.clearAbilityToggle(entity, 14);
        KusakabeVfxHelper.playDomainClose(entity, radius, style);
        if (stopAnimation) {
            KusakabePlayerAnimations.stop(entity);
        }
        if (reward) {
            CursedFateBridge.setCooldown(entity,
                CursedFateBridge.firstSlotForAbility(entity, KusakabeCTMod.ABILITY_2, 2), 0);
        }
    }

    public static boolean hasDomain(Entity entity, long now) {
        // Maculation counts as a domain even though it never sets DOMAIN_UNTIL.
        return entity.getPersistentData().m_128454_(DOMAIN_UNTIL) > now || hasMaculation(entity, now);
    }

    /**
     * During Maculation the caster only has its domain while standing within the 33-block sphere
     * around the fixed center. Otherwise this is the plain DOMAIN_UNTIL check.
     */
    public static boolean hasDomainAtCaster(Entity entity, long now) {
        if (!hasMaculation(entity, now)) {
            return entity.getPersistentData().m_128454_(DOMAIN_UNTIL) > now;
        }
        return isInsideMaculation(entity, now);
    }

    public static String domainStyle(Entity entity, long now) {
        // Any active Maculation overrides the stored style, so callers comparing styles see
        // "maculation".
        if (hasMaculation(entity, now)) {
            return "maculation";
        }
        return entity.getPersistentData().m_128461_(DOMAIN_STYLE);
    }

    public static double domainRadius(Entity entity, long now) {
        // During Maculation this returns the fixed 33 no matter what is stored. Otherwise the
        // stored radius is clamped so it is never negative.
        if (hasMaculation(entity, now)) {
            return MACULATION_RADIUS;
        }
        return Math.max(0.0, entity.getPersistentData().m_128459_(DOMAIN_RADIUS));
    }

    public static long domainUntil(Entity entity) {
        return entity.getPersistentData().m_128454_(DOMAIN_UNTIL);
    }

    public static double attackRadius(Entity entity, long now) {
        if (hasMaculation(entity, now)) {
            return SIMPLE_ATTACK_RADIUS;
        }
        return domainRadius(entity, now);
    }

    /**
     * The stored center is used only when the domain is fixed or Maculation is active, and only if
     * DOMAIN_X exists. Y and Z are assumed to be present with it, since both setters write all
     * three. In every other case the domain follows the entity's position.
     */
    public static Vec3 domainCenter(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128471_(DOMAIN_FIXED) || hasMaculation(entity, now)) {
            if (persistentData.m_128441_(DOMAIN_X)) {
                return new Vec3(
                    persistentData.m_128459_(DOMAIN_X),
                    persistentData.m_128459_(DOMAIN_Y),
                    persistentData.m_128459_(DOMAIN_Z));
            }
        }
        return entity.m_20182_();
    }

    public static boolean isDomainFixed(Entity entity, long now) {
        return hasMaculation(entity, now) || entity.getPersistentData().m_128471_(DOMAIN_FIXED);
    }

    public static boolean isDefensive(Entity entity, long now) {
        // Uses hasDomainAtCaster, so a Maculation caster who steps outside the sphere loses the
        // defensive state.
        return hasDomainAtCaster(entity, now) && entity.getPersistentData().m_128471_(DEFENSIVE);
    }

    public static void markDeflected(Entity entity) {
        entity.getPersistentData().m_128379_(DEFLECTED, true);
    }

    /**
     * Read-and-reset: returns true once per markDeflected. Consuming it also removes that
     * deflection from the close-time reward check.
     */
    public static boolean consumedDeflection(Entity entity) {
        boolean deflected = entity.getPersistentData().m_128471_(DEFLECTED);
        entity.getPersistentData().m_128379_(DEFLECTED, false);
        return deflected;
    }

    public static void setEveningMoonGuard(Entity entity, long until) {
        entity.getPersistentData().m_128356_(EVENING_MOON_UNTIL, until);
    }

    /**
     * Only read when the domain closes, together with DEFLECTED.
     */
    public static void setDefensiveDashReward(Entity entity, boolean enabled) {
        entity.getPersistentData().m_128379_(DEFENSIVE_DASH_REWARD, enabled);
    }

    public static boolean hasEveningMoonGuard(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(EVENING_MOON_UNTIL) > now;
    }

    /**
     * The bonuses multiply. Chant plus Hazy gives 1.25 × 1.35 = 1.6875. During Maculation the
     * style reads "maculation", so the chant bonus never applies then.
     */
    public static double damageMultiplier(Entity entity, long now) {
        double multiplier = 1.0;
        if ("chant".equals(domainStyle(entity, now))) {
            multiplier *= 1.25;
        }
        if (hasHazy(entity, now)) {
            multiplier *= 1.35;
        }
        return multiplier;
    }

    public static void startDashCombo(Entity entity, long until) {
        entity.getPersistentData().m_128356_(DASH_COMBO_UNTIL, until);
    }

    public static boolean hasDashCombo(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(DASH_COMBO_UNTIL) > now;
    }

    /**
     * Removes the timer unconditionally, even when the combo has already lapsed.
     */
    public static void consumeDashCombo(Entity entity) {
        entity.getPersistentData().m_128473_(DASH_COMBO_UNTIL);
    }

    /**
     * Both timers share one end tick but are consumed separately. consumeHazy ends the damage
     * bonus, while the dash window stays open for consumeHazyDash.
     */
    public static void setHazy(Entity entity, long until) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128356_(HAZY_UNTIL, until);
        persistentData.m_128356_(HAZY_DASH_UNTIL, until);
    }

    public static boolean hasHazy(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(HAZY_UNTIL) > now;
    }

    /**
     * One-shot: returns true and removes the timer only when Hazy was still active at now.
     */
    public static boolean consumeHazy(Entity entity, long now) {
        if (!hasHazy(entity, now)) {
            return false;
        }
        entity.getPersistentData().m_128473_(HAZY_UNTIL);
        return true;
    }

    public static boolean consumeHazyDash(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128454_(HAZY_DASH_UNTIL) <= now) {
            return false;
        }
        persistentData.m_128473_(HAZY_DASH_UNTIL);
        return true;
    }

    /**
     * Grants Hazy Dash immunity until the given tick, clearing any root and
     * movement-impairing effects so the dash is not interrupted.
     */
    public static void startHazyDashImmunity(Entity player, long until) {
        // Exits without any change when the entity is null or until is not in the future.
        if (player == null || until <= CursedFateBridge.serverTick(player)) return;
        CompoundTag persistentData = player.getPersistentData();
        // The value is overwritten, not maxed, so a shorter until replaces a longer one already
        // stored.
        persistentData.m_128356_(HAZY_DASH_IMMUNITY_UNTIL, until);
        clearSimpleRoot(persistentData);
        clearHazyDashControlEffects(player);
    }

    public static boolean hasHazyDashImmunity(Entity player, long now) {
        // Null-safe, unlike most queries here.
        return player != null && player.getPersistentData().m_128454_(HAZY_DASH_IMMUNITY_UNTIL) > now;
    }

    public static void setNewShadow(Entity entity, long until) {
        entity.getPersistentData().m_128356_(NEW_SHADOW_UNTIL, until);
    }

    public static boolean hasNewShadow(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(NEW_SHADOW_UNTIL) > now;
    }

    public static boolean consumeNewShadow(Entity entity, long now) {
        if (!hasNewShadow(entity, now)) {
            return false;
        }
        entity.getPersistentData().m_128473_(NEW_SHADOW_UNTIL);
        return true;
    }

    /**
     * While a root is active with a full anchor, a new root keeps the original anchor and only
     * extends the end tick via max. The stun duration is until - now + 2, capped at 200. For
     * example, now 1000 and until 1050 give 52 ticks, while until 1500 gives 200.
     */
    public static void rootMovement(Entity entity, long until) {
        if (entity == null || until <= CursedFateBridge.serverTick(entity)) return;
        CompoundTag persistentData = entity.getPersistentData();
        long now = CursedFateBridge.serverTick(entity);
        if (persistentData.m_128454_(SIMPLE_ROOT_UNTIL) <= now
            || !persistentData.m_128441_(SIMPLE_ROOT_X)
            || !persistentData.m_128441_(SIMPLE_ROOT_Y)
            || !persistentData.m_128441_(SIMPLE_ROOT_Z)) {
            persistentData.m_128347_(SIMPLE_ROOT_X, entity.m_20185_());
            persistentData.m_128347_(SIMPLE_ROOT_Y, entity.m_20186_());
            persistentData.m_128347_(SIMPLE_ROOT_Z, entity.m_20189_());
        }
        persistentData.m_128356_(SIMPLE_ROOT_UNTIL,
            Math.max(persistentData.m_128454_(SIMPLE_ROOT_UNTIL), until));
        CursedFateBridge.applyEffect(entity, "cursedfate:movement_stun",
            (int) Math.min(200L, until - now + 2L), 0);
    }

    /**
     * Only applies to a Kusakabe entity with New Shadow active, and it does not consume New
     * Shadow. It zeroes the cooldown of the base slot and of the slot 7 above it. For example,
     * base 3 touches slots 3 and 10.
     */
    public static void prepareNewShadowCooldownBypass(Entity entity, int baseSlot) {
        if (entity == null || !CursedFateBridge.isKusakabe(entity)
            || !hasNewShadow(entity, CursedFateBridge.serverTick(entity))) return;
        prepareNewShadowSlot(entity, baseSlot);
        prepareNewShadowSlot(entity, baseSlot + 7);
    }

    public static void prepareSelectedNewShadowCooldownBypass(Entity entity) {
        // The selected slot is truncated to an int. Only values 1 to 7 are accepted, matching the
        // base slots that prepareNewShadowCooldownBypass offsets by 7.
        int selected = (int) CursedFateBridge.readDouble(entity, "selectedslottoactivate");
        if (selected < 1 || selected > 7) return;
        prepareNewShadowCooldownBypass(entity, selected);
    }

    private static void prepareNewShadowSlot(Entity entity, int slot) {
        // Slots outside 1 to 22 are ignored. Within range, only slots holding an ability numbered
        // from ABILITY_1 to ABILITY_6 have their cooldown cleared.
        if (slot < 1 || slot > 22) return;
        int ability = (int) CursedFateBridge.readDouble(entity, "AbilityNum" + slot);
        if (ability < KusakabeCTMod.ABILITY_1 || ability > KusakabeCTMod.ABILITY_6) return;
        CursedFateBridge.writeDouble(entity, "abilitycooldown" + slot, 0.0);
    }

    /**
     * Reuses the domain center, radius and style keys, with the center fixed. DOMAIN_UNTIL is left
     * unset, so the DOMAIN_UNTIL sweep in tick never closes maculation. MACULATION_NEXT_DRAIN = 0
     * makes the first drain happen on the first tick.
     */
    public static void setMaculation(Entity entity, long until, double centerX, double centerY, double centerZ) {
        CompoundTag persistentData = entity.getPersistentData();
        long now = CursedFateBridge.serverTick(entity);
        persistentData.m_128356_(MACULATION_UNTIL, until);
        // The caster's horizontal movement is locked for the first 40 ticks after casting.
        persistentData.m_128356_(MACULATION_ROOT_UNTIL, now + 40L);
        persistentData.m_128347_(DOMAIN_RADIUS, MACULATION_RADIUS);
        persistentData.m_128359_(DOMAIN_STYLE, "maculation");
        persistentData.m_128347_(DOMAIN_X, centerX);
        persistentData.m_128347_(DOMAIN_Y, centerY);
        persistentData.m_128347_(DOMAIN_Z, centerZ);
        persistentData.m_128379_(DOMAIN_FIXED, true);
        persistentData.m_128379_(DOMAIN_HOLD, false);
        persistentData.m_128356_(MACULATION_NEXT_DRAIN, 0L);
        // CE and tick are snapshotted now, so the first tickMaculation already has a baseline for
        // undoing regained CE.
        persistentData.m_128347_(MACULATION_LAST_CE, CursedFateBridge.readCE(entity));
        persistentData.m_128356_(MACULATION_LAST_TICK, CursedFateBridge.serverTick(entity));
        CursedFateBridge.writeBool(entity, "SimpleDomain", true);
    }

    public static boolean hasMaculation(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(MACULATION_UNTIL) > now;
    }

    /**
     * Compares squared distances to avoid a square root: 33 × 33 = 1089.
     */
    public static boolean isInsideMaculation(Entity entity, long now) {
        if (!hasMaculation(entity, now)) {
            return false;
        }
        Vec3 center = domainCenter(entity, now);
        return entity.m_20182_().m_82557_(center) <= MACULATION_RADIUS * MACULATION_RADIUS;
    }

    /**
     * The music is stopped at the stored center, or at the entity when a coordinate is missing,
     * before any keys are removed. The shared domain keys are then cleared without stopping the
     * animation, and the close VFX uses the radius 33 and "maculation" style written at cast time.
     * Burnout is only passed as true by tickMaculation when CE runs out.
     */
    public static void clearMaculation(Entity entity, boolean burnout) {
        CompoundTag persistentData = entity.getPersistentData();
        double centerX = persistentData.m_128441_(DOMAIN_X) ? persistentData.m_128459_(DOMAIN_X) : entity.m_20185_();
        double centerY = persistentData.m_128441_(DOMAIN_Y) ? persistentData.m_128459_(DOMAIN_Y) : entity.m_20186_();
        double centerZ = persistentData.m_128441_(DOMAIN_Z) ? persistentData.m_128459_(DOMAIN_Z) : entity.m_20189_();
        KusakabeMaculationMusicHelper.stop(entity.m_9236_(), centerX, centerY, centerZ, entity);
        persistentData.m_128473_(MACULATION_UNTIL);
        persistentData.m_128473_(MACULATION_ROOT_UNTIL);
        persistentData.m_128473_(MACULATION_NEXT_DRAIN);
        persistentData.m_128473_(MACULATION_LAST_CE);
        persistentData.m_128473_(MACULATION_LAST_TICK);
        clearDomain(entity, false);
        if (burnout) {
            applyMaculationBurnout(entity);
        }
    }

    /**
     * Server side only, as with the cooldown in disableAutomaticProgramming. BURNOUT_UNTIL lasts
     * 140 ticks, matching the burnout effect, while ability_disable lasts 20 ticks.
     */
    public static void applyMaculationBurnout(Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        entity.getPersistentData().m_128356_(BURNOUT_UNTIL, CursedFateBridge.serverTick(entity) + 140L);
        CursedFateBridge.applyEffect(entity, "cursedfate:burnout", 140, 0);
        CursedFateBridge.applyEffect(entity, "cursedfate:ability_disable", 20, 1);
    }

    public static boolean isAutomaticProgramming(Entity entity) {
        return entity.getPersistentData().m_128471_(AUTOMATIC_PROGRAMMING);
    }

    /**
     * Returns the new state. Enabling schedules the first drain 20 ticks out, unlike Maculation,
     * which drains on its first tick. Disabling goes through the cooldown path below.
     */
    public static boolean toggleAutomaticProgramming(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        boolean enabled = !persistentData.m_128471_(AUTOMATIC_PROGRAMMING);
        if (enabled) {
            persistentData.m_128379_(AUTOMATIC_PROGRAMMING, enabled);
            persistentData.m_128356_(AUTOMATIC_NEXT_DRAIN, now + 20L);
            persistentData.m_128347_(AUTOMATIC_LAST_CE, CursedFateBridge.readCE(entity));
            persistentData.m_128356_(AUTOMATIC_LAST_TICK, now);
        } else {
            disableAutomaticProgramming(entity);
        }
        return enabled;
    }

    public static void disableAutomaticProgramming(Entity entity) {
        if (entity == null) {
            return;
        }
        // Read before the keys are removed, so the cooldown is only applied when the mode was
        // actually on.
        boolean wasAutomatic = isAutomaticProgramming(entity);
        disableAutomaticProgramming(entity.getPersistentData());
        // Put the ability on cooldown server-side when it actually was active.
        if (wasAutomatic && !entity.m_9236_().m_5776_()) {
            CursedFateBridge.setCurrentCooldown(
                entity,
                5,
                15);
        }
    }

    /**
     * Removes every Automatic Programming key from the tag.
     */
    private static void disableAutomaticProgramming(CompoundTag persistentData) {
        // These literal keys must stay in step with the same list in clearAll.
        persistentData.m_128473_(AUTOMATIC_PROGRAMMING);
        persistentData.m_128473_(AUTOMATIC_NEXT_DRAIN);
        persistentData.m_128473_(AUTOMATIC_LAST_CE);
        persistentData.m_128473_(AUTOMATIC_LAST_TICK);
        persistentData.m_128473_("kusakabeAutomaticNextCounter");
        persistentData.m_128473_("kusakabeAutomaticNextAnimation");
        persistentData.m_128473_("kusakabeAutomaticWaveIndex");
        persistentData.m_128473_("kusakabeAutomaticFocusBaseline");
        persistentData.m_128473_("kusakabeAutomaticFocusLockUntil");
    }

    public static boolean isBurnout(Entity entity, long now) {
        return entity.getPersistentData().m_128454_(BURNOUT_UNTIL) > now;
    }

    /**
     * Full reset that removes keys directly. It skips the deflection reward and the Automatic
     * Programming cooldown that clearDomain and disableAutomaticProgramming would apply. The close
     * VFX runs with radius 0 and an empty style.
     */
    public static void clearAll(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        double centerX = persistentData.m_128441_(DOMAIN_X) ? persistentData.m_128459_(DOMAIN_X) : entity.m_20185_();
        double centerY = persistentData.m_128441_(DOMAIN_Y) ? persistentData.m_128459_(DOMAIN_Y) : entity.m_20186_();
        double centerZ = persistentData.m_128441_(DOMAIN_Z) ? persistentData.m_128459_(DOMAIN_Z) : entity.m_20189_();
        KusakabeMaculationMusicHelper.stop(entity.m_9236_(), centerX, centerY, centerZ, entity);
        persistentData.m_128473_(DOMAIN_STYLE);
        persistentData.m_128473_(DOMAIN_UNTIL);
        persistentData.m_128473_(DOMAIN_RADIUS);
        persistentData.m_128473_(DOMAIN_X);
        persistentData.m_128473_(DOMAIN_Y);
        persistentData.m_128473_(DOMAIN_Z);
        persistentData.m_128473_(DOMAIN_FIXED);
        persistentData.m_128473_(DOMAIN_HOLD);
        persistentData.m_128473_(DEFENSIVE);
        persistentData.m_128473_(DEFENSIVE_DASH_REWARD);
        persistentData.m_128473_(DEFLECTED);
        persistentData.m_128473_(EVENING_MOON_UNTIL);
        persistentData.m_128473_(DASH_COMBO_UNTIL);
        persistentData.m_128473_(HAZY_UNTIL);
        persistentData.m_128473_(HAZY_DASH_UNTIL);
        persistentData.m_128473_(HAZY_DASH_IMMUNITY_UNTIL);
        persistentData.m_128473_(NEW_SHADOW_UNTIL);
        clearSimpleRoot(persistentData);
        persistentData.m_128473_(MACULATION_UNTIL);
        persistentData.m_128473_(MACULATION_ROOT_UNTIL);
        persistentData.m_128473_(MACULATION_NEXT_DRAIN);
        persistentData.m_128473_(MACULATION_LAST_CE);
        persistentData.m_128473_(MACULATION_LAST_TICK);
        persistentData.m_128473_(BURNOUT_UNTIL);
        persistentData.m_128473_(AUTOMATIC_PROGRAMMING);
        persistentData.m_128473_(AUTOMATIC_NEXT_DRAIN);
        persistentData.m_128473_(AUTOMATIC_LAST_CE);
        persistentData.m_128473_(AUTOMATIC_LAST_TICK);
        persistentData.m_128473_("kusakabeAutomaticNextCounter");
        persistentData.m_128473_("kusakabeAutomaticNextAnimation");
        persistentData.m_128473_("kusakabeAutomaticWaveIndex");
        persistentData.m_128473_("kusakabeAutomaticFocusBaseline");
        persistentData.m_128473_("kusakabeAutomaticFocusLockUntil");
        persistentData.m_128473_("kusakabeSimpleCheck");
        KusakabeDomainRuntime.clearInputLatch(entity);
        CursedFateBridge.writeBool(entity, "SimpleDomain", false);
        CursedFateBridge.clearAbilityToggle(entity, 14);
        KusakabeVfxHelper.playDomainClose(entity, 0.0, "");
        KusakabePlayerAnimations.stop(entity);
    }

    /**
     * Checks only whether keys are present, not whether they have expired. A lapsed timer that
     * tick has not yet swept still counts as state.
     */
    public static boolean hasAnyState(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        return persistentData.m_128441_(DOMAIN_STYLE)
            || persistentData.m_128441_(DOMAIN_UNTIL)
            || persistentData.m_128441_(DOMAIN_X)
            || persistentData.m_128441_(EVENING_MOON_UNTIL)
            || persistentData.m_128441_(DASH_COMBO_UNTIL)
            || persistentData.m_128441_(HAZY_UNTIL)
            || persistentData.m_128441_(HAZY_DASH_UNTIL)
            || persistentData.m_128441_(HAZY_DASH_IMMUNITY_UNTIL)
            || persistentData.m_128441_(NEW_SHADOW_UNTIL)
            || persistentData.m_128441_(SIMPLE_ROOT_UNTIL)
            || persistentData.m_128441_(MACULATION_UNTIL)
            || persistentData.m_128441_(AUTOMATIC_PROGRAMMING)
            || persistentData.m_128441_(BURNOUT_UNTIL)
            || persistentData.m_128441_("kusakabeSimpleCheck");
    }

    /**
     * The revert only starts once a snapshot tick exists. Example: with lastCe 500 and CE now 520,
     * CE is written back to 500. The 0.001 margin ignores floating-point noise. A failed drain
     * toggles the mode off, which removes the keys, so the method returns before writing a
     * snapshot.
     */
    private static void tickAutomaticProgramming(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        double currentCe = CursedFateBridge.readCE(entity);
        long lastTick = persistentData.m_128454_(AUTOMATIC_LAST_TICK);
        double lastCe = persistentData.m_128459_(AUTOMATIC_LAST_CE);
        if (lastTick > 0L && currentCe > lastCe + 0.001) {
            // CE regained since the last tick is reverted while Automatic Programming is active.
            CursedFateBridge.writeDouble(entity, "CursedEnegry", lastCe);
            currentCe = lastCe;
        }
        if (persistentData.m_128454_(AUTOMATIC_NEXT_DRAIN) <= now) {
            if (!CursedFateBridge.drainCE(entity, AUTOMATIC_DRAIN_PER_SECOND)) {
                toggleAutomaticProgramming(entity, now);
                CursedFateBridge.actionbar(entity, "Automatic Programming, released.");
                return;
            }
            // CE is re-read after draining so that the next tick's baseline reflects the drained
            // amount.
            currentCe = CursedFateBridge.readCE(entity);
            persistentData.m_128356_(AUTOMATIC_NEXT_DRAIN, now + 20L);
        }
        persistentData.m_128347_(AUTOMATIC_LAST_CE, currentCe);
        persistentData.m_128356_(AUTOMATIC_LAST_TICK, now);
    }

    /**
     * An entity without a complete anchor is anchored where it stands now. It is then put back at
     * the anchor every tick: a ServerPlayer through f_8906_ with its current m_146908_/m_146909_
     * values, any other entity through m_6021_. Its motion and f_19789_ are zeroed and f_19864_ is
     * set.
     */
    private static void tickSimpleRoot(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128454_(SIMPLE_ROOT_UNTIL) <= now) {
            return;
        }
        if (!persistentData.m_128441_(SIMPLE_ROOT_X)
            || !persistentData.m_128441_(SIMPLE_ROOT_Y)
            || !persistentData.m_128441_(SIMPLE_ROOT_Z)) {
            persistentData.m_128347_(SIMPLE_ROOT_X, entity.m_20185_());
            persistentData.m_128347_(SIMPLE_ROOT_Y, entity.m_20186_());
            persistentData.m_128347_(SIMPLE_ROOT_Z, entity.m_20189_());
        }
        double x = persistentData.m_128459_(SIMPLE_ROOT_X);
        double y = persistentData.m_128459_(SIMPLE_ROOT_Y);
        double z = persistentData.m_128459_(SIMPLE_ROOT_Z);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            entity.m_6021_(x, y, z);
        }
        entity.f_19864_ = true;
    }

    private static void tickHazyDashImmunity(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        // A lapsed immunity removes its key and does nothing else.
        if (persistentData.m_128454_(HAZY_DASH_IMMUNITY_UNTIL) <= now) {
            persistentData.m_128473_(HAZY_DASH_IMMUNITY_UNTIL);
            return;
        }
        // Runs every tick while immune, so any root or slowing effect applied mid-dash is undone
        // on the next tick.
        clearSimpleRoot(persistentData);
        clearHazyDashControlEffects(entity);
        entity.f_19789_ = 0.0F;
    }

    private static void clearHazyDashControlEffects(Entity entity) {
        CursedFateBridge.removeEffect(entity, "cursedfate:movement_stun");
        CursedFateBridge.removeEffect(entity, "cursedfate:slow_movement");
        CursedFateBridge.removeEffect(entity, "minecraft:slowness");
    }

    /**
     * Removes both the end tick and the anchor, so rootMovement and tickSimpleRoot capture a new
     * anchor next time.
     */
    private static void clearSimpleRoot(CompoundTag persistentData) {
        persistentData.m_128473_(SIMPLE_ROOT_UNTIL);
        persistentData.m_128473_(SIMPLE_ROOT_X);
        persistentData.m_128473_(SIMPLE_ROOT_Y);
        persistentData.m_128473_(SIMPLE_ROOT_Z);
    }

    /**
     * Order within a tick: root lock, lifetime extension, SimpleDomain sync, self-suppression, CE
     * regain revert, then the drain. A failed drain ends Maculation with burnout and skips the
     * snapshot.
     */
    private static void tickMaculation(Entity entity, long now) {
        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128454_(MACULATION_ROOT_UNTIL) > now) {
            Vec3 motion = entity.m_20184_();
            // Horizontal motion is zeroed and upward motion removed, while falling is kept. For
            // example, a y of 0.4 becomes 0, and -0.3 stays -0.3.
            entity.m_20334_(0.0, Math.min(0.0, motion.f_82480_), 0.0);
            entity.f_19864_ = true;
        }
        // Maculation does not lapse on its own; it lasts until CE runs out or it is cleared.
        persistentData.m_128356_(MACULATION_UNTIL, Math.max(
            persistentData.m_128454_(MACULATION_UNTIL),
            now + 2L));
        boolean insideDomain = isInsideMaculation(entity, now);
        // The shared flag follows whether the caster is inside the sphere, and it is only written
        // when that changes.
        if (CursedFateBridge.readBool(entity, "SimpleDomain") != insideDomain) {
            CursedFateBridge.writeBool(entity, "SimpleDomain", insideDomain);
        }
        KusakabeCeSuppressionHelper.suppressSelf(entity, now);
        double currentCe = CursedFateBridge.readCE(entity);
        long lastTick = persistentData.m_128454_(MACULATION_LAST_TICK);
        double lastCe = persistentData.m_128459_(MACULATION_LAST_CE);
        if (lastTick > 0L && currentCe > lastCe + 0.001) {
            // CE regained since the last tick is reverted while Maculation is active.
            CursedFateBridge.writeDouble(entity, "CursedEnegry", lastCe);
            currentCe = lastCe;
        }
        if (persistentData.m_128454_(MACULATION_NEXT_DRAIN) <= now) {
            // The first drain happens on the first tick because NEXT_DRAIN starts at 0. After
            // that, 35 CE is charged every 20 ticks.
            if (!CursedFateBridge.drainCE(entity, MACULATION_DRAIN_PER_SECOND)) {
                clearMaculation(entity, true);
                return;
            }
            currentCe = CursedFateBridge.readCE(entity);
            persistentData.m_128356_(MACULATION_NEXT_DRAIN, now + 20L);
        }
        persistentData.m_128347_(MACULATION_LAST_CE, currentCe);
        persistentData.m_128356_(MACULATION_LAST_TICK, now);
    }
}
