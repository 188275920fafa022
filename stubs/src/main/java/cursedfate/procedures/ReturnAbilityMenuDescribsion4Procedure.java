// Stand-in for cursedfate's ReturnAbilityMenuDescribsion4Procedure: label of menu slot 4.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion4Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 4);
	}
}
