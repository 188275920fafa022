// Stand-in for cursedfate's ButtonAbilityClick1Procedure: GUI button binding AbilityToBind to slot 1.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick1Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.bindSlot(entity, 1);
	}
}
