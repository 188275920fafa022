// Stand-in for cursedfate's ButtonAbilityClick8Procedure: GUI button binding AbilityToBind to slot 8.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick8Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.bindSlot(entity, 8);
	}
}
