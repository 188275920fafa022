// Stand-in for cursedfate's ButtonAbilityClick2Procedure: GUI button binding AbilityToBind to slot 2.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick2Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.bindSlot(entity, 2);
	}
}
