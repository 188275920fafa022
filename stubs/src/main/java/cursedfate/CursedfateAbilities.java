// Stand-in for cursedfate's ability slot logic shared by its key-press, bind-button and menu procedures.
package cursedfate;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilityTicks3Procedure;
import cursedfate.procedures.CEAbilitiesProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfate")
public final class CursedfateAbilities {
	/** Cooldowns (abilitycooldownN) are kept in ticks; SetCooldown takes seconds. */
	public static final int TICKS_PER_SECOND = 20;

	private CursedfateAbilities() {
	}

	/** Each server player tick: cooldowns count down one tick; a pending CE cast (id 14 = Simple Domain) runs. */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		Player player = event.player;
		PlayerVariables v = CursedfateModVariables.vars(player);
		if (event.phase != TickEvent.Phase.END || v == null || player.m_9236_().m_5776_() || player instanceof FakePlayer)
			return;
		boolean changed = false;
		for (int slot = 1; slot <= 22; slot++) {
			double cooldown = v.getNumber("abilitycooldown" + slot);
			if (cooldown > 0) {
				v.setValue("abilitycooldown" + slot, Math.max(0, cooldown - 1));
				changed = true;
			}
		}
		// CE regenerates 1 a tick up to CursedEnegryMax, unless stop_cursed_energy_regen is on.
		if (v.CursedEnegry < v.CursedEnegryMax && !player.m_21023_(CursedfateModMobEffects.STOP_CURSED_ENERGY_REGEN.get())) {
			v.CursedEnegry = Math.min(v.CursedEnegryMax, v.CursedEnegry + 1);
			changed = true;
		}
		if (changed)
			v.syncPlayerVariables(player);
		double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
		if (v.AbilityToCast != 0)
			CEAbilitiesProcedure.execute(player.m_9236_(), x, y, z, player);
		if ((int) v.AbilityToCast == 14 || v.SimpleDomainTry)
			AbilityTicks3Procedure.execute(player.m_9236_(), x, y, z, player);
	}

	/** Starts the ability bound to the slot, only when the slot holds one and its cooldown is 0. */
	public static void pressSlot(Entity entity, int slot) {
		PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null || slot < 1 || slot > 22 || entity.m_9236_().m_5776_())
			return;
		double id = v.getNumber("AbilityNum" + slot);
		if (id == 0 || v.getNumber("abilitycooldown" + slot) > 0)
			return;
		v.AbilityToCast = id;
		v.AbilityNumHeld = slot;
		v.holdability = true;
		if (slot <= 11)
			v.setValue("holdability" + slot, true);
		v.syncPlayerVariables(entity);
	}

	/** Binds the selected ability (AbilityToBind, with its chant/flow flag) to the slot. */
	public static void bindSlot(Entity entity, int slot) {
		PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null || v.AbilityToBind == 0)
			return;
		v.setValue("AbilityNum" + slot, v.AbilityToBind);
		v.setValue("AbilityChantFlow" + slot, v.GuiFlowChantToBind);
		v.AbilityToBind = 0;
		v.GuiFlowChantToBind = 0;
		v.syncPlayerVariables(entity);
	}

	/** Selects the ability of menu slot N for binding; an ability still on cooldown in some slot is refused, leaving the selection as it was. */
	public static void selectMenuSlot(Entity entity, int menuSlot) {
		PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null)
			return;
		double id = v.getNumber("MenuAbilitySlotId" + menuSlot);
		boolean coolingDown = false;
		for (int slot = 1; slot <= 22; slot++)
			coolingDown |= id != 0 && v.getNumber("AbilityNum" + slot) == id && v.getNumber("abilitycooldown" + slot) > 0;
		if (coolingDown)
			return;
		v.AbilityToBind = id;
		v.syncPlayerVariables(entity);
	}

	/** Label of menu slot N; slot 1's label is also kept in AbilityMenuDescribsion1. */
	public static String menuLabel(Entity entity, int menuSlot) {
		PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null)
			return "";
		String label = abilityName((int) v.getNumber("MenuAbilitySlotId" + menuSlot));
		if (menuSlot == 1)
			v.AbilityMenuDescribsion1 = label;
		return label;
	}

	public static String abilityName(int id) {
		return switch (id) {
			case 0 -> "";
			case 7 -> "Simple Domain (unmastered)";
			case 14 -> "Simple Domain";
			default -> "Ability " + id;
		};
	}

	public static void setCooldownSeconds(PlayerVariables v, int slot, double seconds) {
		if (slot >= 1 && slot <= 22)
			v.setValue("abilitycooldown" + slot, Math.max(0, seconds) * TICKS_PER_SECOND);
	}
}
