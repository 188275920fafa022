// Stand-in for cursedfate's Ability2OnKeyPressedProcedure: key press of ability slot 2.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Ability2OnKeyPressedProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateAbilities.pressSlot(entity, 2);
	}
}
