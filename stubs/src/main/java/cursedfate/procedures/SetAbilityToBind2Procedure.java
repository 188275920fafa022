// Stand-in for cursedfate's SetAbilityToBind2Procedure: picks the ability of menu slot 2 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind2Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 2);
	}
}
