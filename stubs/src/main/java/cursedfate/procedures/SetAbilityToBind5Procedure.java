// Stand-in for cursedfate's SetAbilityToBind5Procedure: picks the ability of menu slot 5 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind5Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 5);
	}
}
