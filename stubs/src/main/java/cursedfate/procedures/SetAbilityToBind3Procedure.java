// Stand-in for cursedfate's SetAbilityToBind3Procedure: picks the ability of menu slot 3 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind3Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 3);
	}
}
