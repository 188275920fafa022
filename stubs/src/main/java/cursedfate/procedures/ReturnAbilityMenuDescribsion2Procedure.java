// Stand-in for cursedfate's ReturnAbilityMenuDescribsion2Procedure: label of menu slot 2.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion2Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 2);
	}
}
