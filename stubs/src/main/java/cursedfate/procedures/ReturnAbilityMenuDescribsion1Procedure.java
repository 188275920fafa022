// Stand-in for cursedfate's ReturnAbilityMenuDescribsion1Procedure: label of menu slot 1.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion1Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 1);
	}
}
