// Stand-in for cursedfate's ReturnAbilityMenuDescribsion5Procedure: label of menu slot 5.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion5Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 5);
	}
}
