// Stand-in for cursedfate's AbilityUseForCombatType2OnKeyPressedProcedure: key press of the slot in selectedslottoactivate.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityUseForCombatType2OnKeyPressedProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null)
			return;
		int slot = (int) v.selectedslottoactivate;
		v.selectedslotactivated = slot;
		CursedfateAbilities.pressSlot(entity, slot);
	}
}
