/*
 * Builds the description text for the New Shadow Style abilities, one line per call, picking the
 * text from the Cursedfate menu ("Innate" or "CE") and the ability id in the player variables. It
 * also handles a display-only binding. keepCooldownSelectionForDescription binds a picked Innate
 * ability just so its text can show, and marks it with DESCRIPTION_ONLY_FLAG in persistent data.
 * blockDescriptionOnlyBinding later zeroes that binding and clears the flag. The text methods
 * return null when nothing applies and "" past an ability's last line.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

public final class KusakabeAbilityDescriptionHelper {
	public static final String MASTERED_SIMPLE_DOMAIN_NAME = "Mastered New Shadow Style Simple Domain";
	private static final String MENU_INNATE = "Innate";
	private static final String MENU_CE = "CE";
	private static final String DESCRIPTION_ONLY_FLAG = "kusakabeDescriptionOnlyAbilityToBind";

	private KusakabeAbilityDescriptionHelper() {
	}

	public static String getDescription(Entity entity, double returnTextLine) {
		if (entity == null)
			return null;
		// If the capability is absent, a fresh default PlayerVariables is read instead, so the
		// checks below still run against default values.
		CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables());
		if (!isNewShadowStyle(entity))
			return null;
		int line = (int) returnTextLine;
		int abilityId = (int) vars.AbilityToBind;
		// Id 14 only has text in the CE menu. It is tested before the Innate check because every
		// other CE case returns null.
		if (MENU_CE.equals(vars.Menu) && abilityId == 14)
			return simpleDomain(line);
		if (!MENU_INNATE.equals(vars.Menu))
			return null;
		// The cases use KusakabeCTMod's ability constants, so these must stay compile-time
		// constants for the switch to compile.
		return switch (abilityId) {
			case KusakabeCTMod.ABILITY_1 -> ability1(line);
			case KusakabeCTMod.ABILITY_2 -> ability2(line);
			case KusakabeCTMod.ABILITY_3 -> ability3(line);
			case KusakabeCTMod.ABILITY_4 -> ability4(line);
			case KusakabeCTMod.ABILITY_5 -> ability5(line);
			case KusakabeCTMod.ABILITY_6 -> ability6(line);
			default -> null;
		};
	}

	/**
	 * Gives a label only for CE-menu slots 1 to 6. It returns the mastered name when the slot
	 * holds id 14, a mastery note for slot 1 holding id 7 whose menu text mentions "Simple
	 * Domain", and null otherwise.
	 */
	public static String getMenuDescription(Entity entity, int menuSlot) {
		if (entity == null || menuSlot < 1 || menuSlot > 6 || !isNewShadowStyle(entity))
			return null;
		CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables());
		if (!MENU_CE.equals(vars.Menu))
			return null;
		// The slot number is appended to the key, so slot 3 reads "MenuAbilitySlotId3".
		int selectedId = (int) CursedFateBridge.readDouble(entity, "MenuAbilitySlotId" + menuSlot);
		if (selectedId == 14)
			return MASTERED_SIMPLE_DOMAIN_NAME;
		if (menuSlot == 1 && selectedId == 7
				&& vars.AbilityMenuDescribsion1.contains("Simple Domain"))
			return "Mastered New Shadow Style Simple Domain | requires mastery 30.";
		return null;
	}

	/**
	 * When an Innate slot holding 113–118 is picked with nothing bound, its id is bound so its
	 * description can show, and DESCRIPTION_ONLY_FLAG marks that binding as for display only. A
	 * display-only binding of another id is replaced the same way. If an ability is really bound,
	 * the flag is dropped instead, so the real binding is never undone later.
	 */
	public static void keepCooldownSelectionForDescription(Entity entity, int menuSlot) {
		if (entity == null || menuSlot < 1 || menuSlot > 6)
			return;
		CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables());
		if (!isNewShadowStyle(entity) || !MENU_INNATE.equals(vars.Menu))
			return;
		int selectedId = (int) CursedFateBridge.readDouble(entity, "MenuAbilitySlotId" + menuSlot);
		if (selectedId < KusakabeCTMod.ABILITY_1 || selectedId > KusakabeCTMod.ABILITY_6)
			return;
		// With nothing bound (0), or with a display-only binding of a different id, control falls
		// through and binds the picked id. Otherwise the flag is dropped and the binding is kept.
		// This includes picking the same slot again while its display-only binding is active,
		// which leaves that id bound without the flag.
		if ((int) vars.AbilityToBind != 0
				&& !(entity.getPersistentData().m_128471_(DESCRIPTION_ONLY_FLAG) && (int) vars.AbilityToBind != selectedId)) {
			entity.getPersistentData().m_128473_(DESCRIPTION_ONLY_FLAG);
			return;
		}
		// The new binding is synced before the flag is set, so the bound id reaches the client
		// along with the change.
		vars.AbilityToBind = selectedId;
		vars.syncPlayerVariables(entity);
		entity.getPersistentData().m_128379_(DESCRIPTION_ONLY_FLAG, true);
	}

	/**
	 * Returns true, after zeroing AbilityToBind and GuiFlowChantToBind and dropping the flag, only
	 * when the binding was marked display-only. Returns false with nothing changed for a null
	 * entity or an unflagged binding.
	 */
	public static boolean blockDescriptionOnlyBinding(Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128471_(DESCRIPTION_ONLY_FLAG))
			return false;
		CursedFateBridge.writeDouble(entity, "AbilityToBind", 0);
		CursedFateBridge.writeDouble(entity, "GuiFlowChantToBind", 0);
		entity.getPersistentData().m_128473_(DESCRIPTION_ONLY_FLAG);
		return true;
	}

	/**
	 * Maps abilities 1 to 5 to 3, ability 6 to 0, and any other id to -1.
	 */
	public static int expectedChantFlowFlag(int abilityId) {
		return switch (abilityId) {
			case KusakabeCTMod.ABILITY_1, KusakabeCTMod.ABILITY_2, KusakabeCTMod.ABILITY_3, KusakabeCTMod.ABILITY_4,
					KusakabeCTMod.ABILITY_5 -> 3;
			case KusakabeCTMod.ABILITY_6 -> 0;
			default -> -1;
		};
	}

	/**
	 * The bridge check wins first. Otherwise the Kusakabe capability's CursedfateTechnique must
	 * equal "NewShadowStyle", with a default instance used if the capability is missing.
	 */
	private static boolean isNewShadowStyle(Entity entity) {
		if (CursedFateBridge.isKusakabe(entity))
			return true;
		KusakabeModVariables.PlayerVariables vars = entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new KusakabeModVariables.PlayerVariables());
		return "NewShadowStyle".equals(vars.CursedfateTechnique);
	}

	/**
	 * Lines are 1-based, and any other number, including 0 or a negative, yields "". The § pairs
	 * are Minecraft formatting codes, and §r resets them so a label's colour does not run into the
	 * text after it.
	 */
	private static String simpleDomain(int line) {
		return switch (line) {
			case 1 -> "§7§lMastered Simple Domain§r: Open a precise";
			case 2 -> "New Shadow Style barrier for 3 seconds.";
			case 3 -> "Reduces innate damage and halts enemy CE regen.";
			case 4 -> "§8Shift§r: fixed crouch domain with larger radius.";
			case 5 -> "§dChant§r: combined techniques deal more damage.";
			case 6 -> "§9Flow§r: domain stays open for 6 seconds.";
			default -> "";
		};
	}

	private static String ability1(int line) {
		return switch (line) {
			case 1 -> "§7§lBatto §f§lSword Drawing§r: Quick-draw a";
			case 2 -> "single slash in front of you, requires a sword.";
			case 3 -> "§7§lSimple Domain§r: Becomes a sure-hit.";
			case 4 -> "§d§oChant§r: Higher damage.";
			case 5 -> "§8§lDomain§r + §9§oDash§r: Stronger slash,";
			case 6 -> "resets cooldown.";
			case 7 -> "§e§oHazy Moon§r: More reach and damage.";
			default -> "";
		};
	}

	private static String ability2(int line) {
		return switch (line) {
			case 1 -> "§8§lNew Shadow Style §9§lDash§r: Burst movement";
			case 2 -> "that combos with your slashes.";
			case 3 -> "§d§oChant§r: Farther dash.";
			case 4 -> "§9§oFlow§r: Faster launch.";
			case 5 -> "§6§lMaculation§r: Cooldown is halved.";
			case 6 -> "§8Shift§r: Leap upwards.";
			default -> "";
		};
	}

	private static String ability3(int line) {
		return switch (line) {
			case 1 -> "§8§lEvening Moon §f§lSword Drawing§r: A barrage";
			case 2 -> "of sure-hit slashes only usable with Simple Domain.";
			case 3 -> "§d§oChant§r + §8§lDomain§r: Pure guard that deflects attacks.";
			case 4 -> "§9§oDash§r: Resets dash cooldown if anything is deflected.";
			case 5 -> "§8Shift§r + §8§lDomain§r: Roots you, wider slashes";
			case 6 -> "and more guard. §9§oDash§r: Expands your Domain";
			case 7 -> "after 1.5s and slides to enemies.";
			default -> "";
		};
	}

	/**
	 * Seven lines, wrapped in pairs (4–5, 6–7) after a three-line opening.
	 */
	private static String ability4(int line) {
		return switch (line) {
			case 1 -> "§e§oHazy Moon§r: Feint a Crouch Simple Domain.";
			case 2 -> "Resets Dash cooldown, applies more damage on";
			case 3 -> "the next sword move, and Dash breaks through stuns.";
			case 4 -> "§9§oFlow§r: Feints a regular Simple Domain";
			case 5 -> "instead.";
			case 6 -> "§d§oChant§r: Leap into a flying knee which breaks";
			case 7 -> "guard, then kick away.";
			default -> "";
		};
	}

	private static String ability5(int line) {
		return switch (line) {
			case 1 -> "§8§lNew §7§lShadow§r: Stores a free ability, and your";
			case 2 -> "next move ignores CE cost and cooldown.";
			case 3 -> "§8Shift§r: Toggle §b§lAutomatic Programming§r.";
			case 4 -> "§b§lAutomatic Programming§r blocks CE regen,";
			case 5 -> "drains CE, and automatically slashes threats";
			case 6 -> "inside your Simple Domain.";
			case 7 -> "§d§oChant§r + §9§oFlow§r: Reset all cooldowns.";
			default -> "";
		};
	}

	/**
	 * Seven lines of one wrapped paragraph after the title line.
	 */
	private static String ability6(int line) {
		return switch (line) {
			case 1 -> "§7§lNew Shadow Style Simple Domain§r: §6§lMaculation§r";
			case 2 -> "Expands Simple Domain into a large web,";
			case 3 -> "covering a massive range. Drains CE, but grants";
			case 4 -> "more defense to Innate attacks. Batto and Evening";
			case 5 -> "Moon sword attacks apply as if they are used";
			case 6 -> "in Simple Domain. Initial activation costs less";
			case 7 -> "if a Simple Domain is already open.";
			default -> "";
		};
	}
}
