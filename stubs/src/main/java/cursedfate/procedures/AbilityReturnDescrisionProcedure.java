// Stand-in for cursedfate's AbilityReturnDescrisionProcedure: description line of the ability in AbilityToBind.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;

public class AbilityReturnDescrisionProcedure {
	public static String execute(Entity entity, double returntextline) {
		CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(entity);
		int id = v == null ? 0 : (int) v.AbilityToBind;
		return switch ((int) returntextline) {
			case 1 -> CursedfateAbilities.abilityName(id);
			case 2 -> id == 0 ? "" : "Cursed Fate ability #" + id;
			default -> "";
		};
	}
}
