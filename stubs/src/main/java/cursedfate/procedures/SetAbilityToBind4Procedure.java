// Stand-in for cursedfate's SetAbilityToBind4Procedure: picks the ability of menu slot 4 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind4Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 4);
	}
}
