// Stand-in for cursedfate's Ability4OnKeyPressedProcedure: key press of ability slot 4.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Ability4OnKeyPressedProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.pressSlot(entity, 4);
	}
}
