/*
 * Gives the addon one place to read and change the cursedfate mod's per-player variables and to
 * issue its commands. Capability fields are reached by name through reflection, so a missing or
 * mistyped field yields 0, false or an empty string rather than an exception, and writes report
 * success as a boolean. Energy changes try a direct field write and fall back to a cursedfate
 * command, while cooldowns always go through one. Ability slots are numbered 1 to 22, and writes
 * made with sync set to false are batched and pushed once through syncBaseVars afterwards.
 */
package com.evtenor.kusakabect.helpers;

import cursedfate.network.CursedfateModVariables;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class CursedFateBridge {
	/**
	 * Divisor that turns the summed damage in outputDamageScale into a multiplier.
	 */
	private static final double NATURAL_INNATE_DAMAGE = 27.833333333333332D;
	private static final double CE_COST_FLOOR = 0.30D;

	private CursedFateBridge() {
	}

	/**
	 * Runs the command as the entity, at its position and rotation, with permission level 4. It
	 * returns without running when the entity is null, has no server, or its level's m_5776_ check
	 * is true.
	 */
	public static void run(Entity entity, String command) {
		if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null)
			return;
		CommandSourceStack source = new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
				entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null, 4, entity.m_6302_(),
				entity.m_5446_(), entity.m_20194_(), entity);
		entity.m_20194_().m_129892_().m_230957_(source, command);
	}

	/**
	 * Runs the command like run, but through a source that collects every message sent to it. The
	 * messages are joined with no separator, and the result is empty when the command is skipped
	 * or prints nothing.
	 */
	public static String runAndCapture(Entity entity, String command) {
		if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null)
			return "";
		StringBuilder result = new StringBuilder();
		CommandSource source = new CommandSource() {
			@Override
			public void m_213846_(Component component) {
				result.append(component.getString());
			}

			@Override
			public boolean m_6999_() {
				return true;
			}

			@Override
			public boolean m_7028_() {
				return true;
			}

			@Override
			public boolean m_6102_() {
				return false;
			}
		};
		CommandSourceStack commandSource = new CommandSourceStack(source, entity.m_20182_(), entity.m_20155_(),
				entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null, 4, entity.m_6302_(),
				entity.m_5446_(), entity.m_20194_(), entity);
		entity.m_20194_().m_129892_().m_230957_(commandSource, command);
		return result.toString();
	}

	public static String readString(Entity entity, String field) {
		Object value = readBaseField(entity, field);
		// A non-string or missing field gives an empty string, so callers can compare without a
		// null check.
		return value instanceof String s ? s.trim() : "";
	}

	/**
	 * Accepts several stored forms: a Boolean as is, a number whose size exceeds 0.0001 (0.00005
	 * gives false), or the strings "true" (any case), "1" or "1.0".
	 */
	public static boolean readBool(Entity entity, String field) {
		Object value = readBaseField(entity, field);
		if (value instanceof Boolean b)
			return b;
		if (value instanceof Number n)
			return Math.abs(n.doubleValue()) > 0.0001D;
		if (value instanceof String s)
			return s.equalsIgnoreCase("true") || s.equals("1") || s.equals("1.0");
		return false;
	}

	public static double readDouble(Entity entity, String field) {
		Object value = readBaseField(entity, field);
		return value instanceof Number n ? n.doubleValue() : 0.0D;
	}

	/**
	 * Returns false when the entity has no capability or the field cannot take the value; on
	 * success the variables are synced at once.
	 */
	public static boolean writeString(Entity entity, String field, String value) {
		Object vars = baseVars(entity);
		return vars != null && setBaseField(entity, vars, field, value, true);
	}

	public static boolean writeBool(Entity entity, String field, boolean value) {
		Object vars = baseVars(entity);
		return vars != null && setBaseField(entity, vars, field, value, true);
	}

	public static boolean writeDouble(Entity entity, String field, double value) {
		Object vars = baseVars(entity);
		return vars != null && setBaseField(entity, vars, field, value, true);
	}

	public static boolean isKusakabe(Entity entity) {
		return "NewShadowStyle".equals(readString(entity, "Technique"));
	}

	/**
	 * The ServerLevel's m_46467_ value, or 0 for a null entity or any other level.
	 */
	public static long serverTick(Entity entity) {
		return entity != null && entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : 0L;
	}

	public static double readCE(Entity entity) {
		return readDouble(entity, "CursedEnegry");
	}

	/**
	 * Non-living entities get 1. Otherwise InnateMastery/10 + Output/8 + attack attribute/1.5 +
	 * flat bonus, or /8 and /7 with no flat bonus while the damage increase effect is active, is
	 * divided by NATURAL_INNATE_DAMAGE and scaled by chant and world boosts. Example, unboosted:
	 * mastery 100, Output 80, attack 3 gives 10 + 10 + 2 = 22, so about 0.79.
	 */
	public static double outputDamageScale(Entity entity) {
		if (entity instanceof LivingEntity living) {
			double output = Math.max(0.0D, readDouble(entity, "Output"));
			boolean boosted = hasEffect(entity, "cursedfate:ability_damage_increase");
			double outputDivisor = boosted ? 7.0D : 8.0D;
			double masteryDivisor = boosted ? 8.0D : 10.0D;
			double flat = 0.0D;
			// PerfectBody wins over FleshArms when both are set.
			if (!boosted) {
				if (readBool(entity, "PerfectBody"))
					flat = 3.0D;
				else if (readBool(entity, "FleshArms"))
					flat = 7.0D;
			}
			double damage = readDouble(entity, "InnateMastery") / masteryDivisor + output / outputDivisor
					+ living.m_21133_(Attributes.f_22281_) / 1.5D + flat;
			double chantBoost = readDouble(entity, "ChantDamageBoost");
			// A missing field reads as 0 and is kept, which makes the result 0; only negative or
			// non-finite values fall back to 1.
			if (!Double.isFinite(chantBoost) || chantBoost < 0.0D)
				chantBoost = 1.0D;
			double worldDamageBoost = worldDamageMultiplier(entity);
			return Math.max(0.0D, damage / NATURAL_INNATE_DAMAGE * chantBoost * worldDamageBoost);
		}
		return 1.0D;
	}

	/** Scales the cost by Output: from 30% of the full cost at Output 0 to 100% at Output 100. */
	public static double outputScaledCECost(Entity entity, double fullOutputCost) {
		if (fullOutputCost <= 0.0D)
			return 0.0D;
		// Negative Output counts as 0, but Output above 100 is not capped: a cost of 100 becomes
		// 65 at Output 50 and 170 at Output 200.
		double output = Math.max(0.0D, readDouble(entity, "Output"));
		double outputScale = CE_COST_FLOOR + (1.0D - CE_COST_FLOOR) * output / 100.0D;
		return Math.max(0.0D, fullOutputCost * outputScale);
	}

	/** Drains CE scaled by Output; when CE runs short it shows a message and returns false. */
	public static boolean drainCE(Entity entity, double amount) {
		amount = outputScaledCECost(entity, amount);
		if (amount <= 0.0D)
			return true;
		double current = readCE(entity);
		// The 0.001 margin lets rounding pass: 64.9995 CE covers a cost of 65 and the write clamps
		// the result to 0.
		if (current + 0.001D < amount) {
			actionbar(entity, "Not enough Cursed Energy.");
			return false;
		}
		if (writeDouble(entity, "CursedEnegry", Math.max(0.0D, current - amount)))
			return true;
		// Without a writable field the scaled amount is removed through the mod's own command,
		// sent as a negative number.
		run(entity, "/cursedfate Addon AddCursedEnergy @s -" + format(amount));
		return true;
	}

	/**
	 * Reads DamageMultiplier from the world-level map variables; a negative value becomes 0, while
	 * a non-finite value or any runtime failure gives a neutral 1.
	 */
	private static double worldDamageMultiplier(Entity entity) {
		if (entity == null || entity.m_9236_() == null)
			return 1.0D;
		try {
			double multiplier = CursedfateModVariables.MapVariables.get(entity.m_9236_()).DamageMultiplier;
			return Double.isFinite(multiplier) ? Math.max(0.0D, multiplier) : 1.0D;
		} catch (RuntimeException ignored) {
			return 1.0D;
		}
	}

	/**
	 * Adds or removes CE, clamped between 0 and CursedEnegryMax; a max of 0 or less means no upper
	 * cap.
	 */
	public static void addCE(Entity entity, double amount) {
		if (amount == 0.0D)
			return;
		double current = readCE(entity);
		double max = readDouble(entity, "CursedEnegryMax");
		double next = current + amount;
		if (max > 0.0D)
			next = Math.min(max, next);
		next = Math.max(0.0D, next);
		if (writeDouble(entity, "CursedEnegry", next))
			return;
		// The fallback command gets the raw amount, not the clamped target.
		run(entity, "/cursedfate Addon AddCursedEnergy @s " + format(amount));
	}

	public static void addFocus(Entity entity, double amount) {
		if (amount == 0.0D || entity == null || entity.m_9236_().m_5776_())
			return;
		// Focus is kept in the range 0 to 3.
		double next = Math.max(0.0D, Math.min(3.0D, readDouble(entity, "Focus") + amount));
		writeDouble(entity, "Focus", next);
	}

	/**
	 * Unknown effect IDs and non-positive durations are ignored; the effect is applied with
	 * ambient, particles and icon all off.
	 */
	public static void applyEffect(Entity entity, String effectId, int ticks, int amplifier) {
		if (!(entity instanceof LivingEntity living) || entity.m_9236_().m_5776_() || ticks <= 0)
			return;
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
		if (effect != null)
			living.m_7292_(new MobEffectInstance(effect, ticks, amplifier, false, false, false));
	}

	public static void removeEffect(Entity entity, String effectId) {
		if (!(entity instanceof LivingEntity living) || entity.m_9236_().m_5776_())
			return;
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
		if (effect != null)
			living.m_21195_(effect);
	}

	public static boolean hasHardAbilityDisable(Entity entity) {
		return hasEffect(entity, "cursedfate:ability_disable");
	}

	public static boolean hasTechniqueDisable(Entity entity) {
		return hasEffect(entity, "selective_ability_disable:technique_disable");
	}

	public static boolean hasEffect(Entity entity, String effectId) {
		if (!(entity instanceof LivingEntity living))
			return false;
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
		return effect != null && living.m_21023_(effect);
	}

	/** Sets the cooldown with the cursedfate Addon SetCooldown command. */
	public static void setCooldown(Entity entity, int seconds) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		run(entity, "/cursedfate Addon SetCooldown " + Math.max(0, seconds));
	}

	/** Temporarily makes the given slot the held one, runs SetCooldown and
	 * puts the previous held slot straight back. */
	public static void setCooldown(Entity entity, int slot, int seconds) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		Object vars = baseVars(entity);
		double previousHeld = vars == null ? 0.0D : readDouble(entity, "AbilityNumHeld");
		boolean temporarilySelectedSlot = false;
		if (vars != null && slot >= 1 && slot <= 22)
			temporarilySelectedSlot = setBaseField(entity, vars, "AbilityNumHeld", (double) slot, false);
		run(entity, "/cursedfate Addon SetCooldown " + Math.max(0, seconds));
		if (temporarilySelectedSlot) {
			setBaseField(entity, vars, "AbilityNumHeld", previousHeld, false);
			syncBaseVars(entity, vars);
		}
	}

	public static void resetCooldown(Entity entity, int slot) {
		setCooldown(entity, slot, 0);
	}

	/** Checks the held slot first, then activated and selected (with offsets +7 and +14),
	 * and otherwise takes the first slot with this ability, or the fallback. */
	public static int resolveCastingSlot(Entity entity, int abilityId, int fallbackSlot) {
		int held = (int) readDouble(entity, "AbilityNumHeld");
		if (slotContainsAbility(entity, held, abilityId))
			return held;
		int activated = (int) readDouble(entity, "selectedslotactivated");
		int resolved = resolveSelectedSlot(entity, activated, abilityId);
		if (resolved > 0)
			return resolved;
		int selected = (int) readDouble(entity, "selectedslottoactivate");
		resolved = resolveSelectedSlot(entity, selected, abilityId);
		if (resolved > 0)
			return resolved;
		return firstSlotForAbility(entity, abilityId, fallbackSlot);
	}

	/**
	 * A fallback outside 1 to 22 is replaced by slot 1.
	 */
	public static int firstSlotForAbility(Entity entity, int abilityId, int fallbackSlot) {
		for (int slot = 1; slot <= 22; slot++)
			if (slotContainsAbility(entity, slot, abilityId))
				return slot;
		return validSlot(fallbackSlot) ? fallbackSlot : 1;
	}

	/** The slot from the persistent NBT "kusakabeCastingSlot" if it is valid, otherwise the fallback. */
	public static int currentCastingSlot(Entity entity, int fallbackSlot) {
		if (entity != null) {
			int slot = entity.getPersistentData().m_128451_("kusakabeCastingSlot");
			if (validSlot(slot))
				return slot;
		}
		return validSlot(fallbackSlot) ? fallbackSlot : 1;
	}

	public static void setCurrentCooldown(Entity entity, int fallbackSlot, int seconds) {
		setCooldown(entity, currentCastingSlot(entity, fallbackSlot), seconds);
	}

	public static void resetCurrentCooldown(Entity entity, int fallbackSlot) {
		setCurrentCooldown(entity, fallbackSlot, 0);
	}

	/**
	 * Returns 0 for no match, which callers treat as a miss. The +7 offset is only tried from
	 * slots 1 to 7 and the +14 offset from slots 1 to 4, so every candidate stays within 1 to 22.
	 */
	private static int resolveSelectedSlot(Entity entity, int selected, int abilityId) {
		if (!validSlot(selected))
			return 0;
		if (slotContainsAbility(entity, selected, abilityId))
			return selected;
		if (selected <= 7 && slotContainsAbility(entity, selected + 7, abilityId))
			return selected + 7;
		if (selected <= 4 && slotContainsAbility(entity, selected + 14, abilityId))
			return selected + 14;
		return 0;
	}

	private static boolean slotContainsAbility(Entity entity, int slot, int abilityId) {
		// The stored number is truncated to int before comparing, so 4.9 counts as ability 4.
		return validSlot(slot) && (int) readDouble(entity, "AbilityNum" + slot) == abilityId;
	}

	private static boolean validSlot(int slot) {
		return slot >= 1 && slot <= 22;
	}

	/**
	 * Resets casting and hold state with unsynced writes and syncs once at the end; only
	 * holdability1 to holdability11 are cleared.
	 */
	public static void clearAbility(Entity entity) {
		Object vars = baseVars(entity);
		if (vars == null)
			return;
		setBaseField(entity, vars, "AbilityToCast", 0.0, false);
		setBaseField(entity, vars, "AbilityNumHeld", 0.0, false);
		setBaseField(entity, vars, "holdability", false, false);
		for (int i = 1; i <= 11; i++)
			setBaseField(entity, vars, "holdability" + i, false, false);
		syncBaseVars(entity, vars);
	}

	/** Clears the toggle on every slot where ability abilityId is toggled. */
	public static void clearAbilityToggle(Entity entity, int abilityId) {
		Object vars = baseVars(entity);
		if (vars == null)
			return;
		for (int slot = 1; slot <= 22; slot++) {
			double toggleNum = numberField(vars, "AbilityToggleNum" + slot);
			double abilityNum = numberField(vars, "AbilityNum" + slot);
			boolean active = boolField(vars, "toggledability" + slot);
			// A slot matches when its toggle number is the ability, or when it holds the ability
			// and is toggled on. The sync below runs even if no slot matched.
			if ((int) toggleNum == abilityId || ((int) abilityNum == abilityId && active)) {
				setBaseField(entity, vars, "toggledability" + slot, false, false);
				setBaseField(entity, vars, "AbilityToggleNum" + slot, 0.0, false);
			}
		}
		syncBaseVars(entity, vars);
	}

	/**
	 * Sends the message to the entity's action bar in the kusakabe_ct:actionbar font.
	 */
	public static void actionbar(Entity entity, String message) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		run(entity, "/title @s actionbar {\"text\":\"" + escapeJson(message)
		+ "\",\"font\":\"kusakabe_ct:actionbar\"}");
	}

	/**
	 * Values within 0.0001 of a whole number print as an integer, so 64.99995 gives "65"; others
	 * get two decimals, with Locale.ROOT keeping a dot so commands parse.
	 */
	public static String format(double value) {
		if (Math.abs(value - Math.rint(value)) < 0.0001D)
			return Long.toString(Math.round(value));
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** Returns cursedfate's player variables capability, or null. */
	public static Object baseVars(Entity entity) {
		if (entity == null)
			return null;
		return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	/**
	 * Only public fields are found by getField; any reflection or runtime failure reads as null.
	 */
	private static Object readBaseField(Entity entity, String fieldName) {
		Object vars = baseVars(entity);
		if (vars == null)
			return null;
		try {
			Field field = vars.getClass().getField(fieldName);
			return field.get(vars);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Primitive fields get the matching typed setter, so a Number into an int field truncates (2.9
	 * becomes 2). A type mismatch throws inside and returns false. Sync runs only after a
	 * successful write.
	 */
	private static boolean setBaseField(Entity entity, Object vars, String fieldName, Object value, boolean sync) {
		try {
			Field field = vars.getClass().getField(fieldName);
			Class<?> fieldType = field.getType();
			if (value instanceof Boolean b) {
				if (fieldType == boolean.class)
					field.setBoolean(vars, b);
				else
					field.set(vars, b);
			} else if (value instanceof Number n) {
				if (fieldType == int.class)
					field.setInt(vars, n.intValue());
				else if (fieldType == double.class)
					field.setDouble(vars, n.doubleValue());
				else if (fieldType == float.class)
					field.setFloat(vars, n.floatValue());
				else
					field.set(vars, n);
			} else {
				field.set(vars, value);
			}
			if (sync)
				syncBaseVars(entity, vars);
			return true;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Read from an already fetched capability object, so loops avoid one capability lookup per
	 * field.
	 */
	private static double numberField(Object vars, String fieldName) {
		try {
			Object value = vars.getClass().getField(fieldName).get(vars);
			return value instanceof Number n ? n.doubleValue() : 0.0D;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return 0.0D;
		}
	}

	private static boolean boolField(Object vars, String fieldName) {
		try {
			Object value = vars.getClass().getField(fieldName).get(vars);
			return value instanceof Boolean b && b;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Calls syncPlayerVariables(Entity) by reflection; if the method is absent or fails, the
	 * change stays unsynced with no error.
	 */
	private static void syncBaseVars(Entity entity, Object vars) {
		try {
			vars.getClass().getMethod("syncPlayerVariables", Entity.class).invoke(vars, entity);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Backslashes must be doubled before quotes are escaped, otherwise the backslashes added for
	 * the quotes would be doubled too.
	 */
	private static String escapeJson(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
