// Stand-in for cursedfate's SetAbilityToBind1Procedure: picks the ability of menu slot 1 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind1Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 1);
	}
}
