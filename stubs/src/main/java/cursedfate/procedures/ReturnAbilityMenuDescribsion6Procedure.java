// Stand-in for cursedfate's ReturnAbilityMenuDescribsion6Procedure: label of menu slot 6.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion6Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 6);
	}
}
