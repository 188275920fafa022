// Stand-in for cursedfate's ReturnAbilityMenuDescribsion3Procedure: label of menu slot 3.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class ReturnAbilityMenuDescribsion3Procedure {
	public static String execute(Entity entity) {
		return CursedfateAbilities.menuLabel(entity, 3);
	}
}
