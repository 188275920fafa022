// Stand-in for cursedfate's ButtonAbilityClick11Procedure: GUI button binding AbilityToBind to slot 11.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick11Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.bindSlot(entity, 11);
	}
}
