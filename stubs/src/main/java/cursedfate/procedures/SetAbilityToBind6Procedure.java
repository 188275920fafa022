// Stand-in for cursedfate's SetAbilityToBind6Procedure: picks the ability of menu slot 6 for binding.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;

public class SetAbilityToBind6Procedure {
	public static void execute(Entity entity) {
		CursedfateAbilities.selectMenuSlot(entity, 6);
	}
}
