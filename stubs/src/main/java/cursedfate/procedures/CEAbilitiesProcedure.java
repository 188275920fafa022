// Stand-in for cursedfate's CEAbilitiesProcedure: applies the base binding-vow effect when a CE ability is cast.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CEAbilitiesProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null || v.AbilityToCast == 0)
			return;
		// Vow 4 (complex domain) forbids the Simple Domain: a cast of ability 14 under it is spent without effect.
		if (v.CurrentBindingVow == 4 && (int) v.AbilityToCast == 14) {
			v.AbilityToCast = 0;
			v.SimpleDomainTry = false;
			v.syncPlayerVariables(entity);
		}
	}
}
