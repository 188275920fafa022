// Stand-in for cursedfate's Ability6OnKeyPressedProcedure: key press of ability slot 6.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Ability6OnKeyPressedProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.pressSlot(entity, 6);
	}
}
