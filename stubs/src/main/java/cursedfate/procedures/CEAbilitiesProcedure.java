// Stand-in for cursedfate's CEAbilitiesProcedure: applies the base binding-vow effect when a CE ability is cast.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CEAbilitiesProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null || v.AbilityToCast == 0)
			return;
		// Vow 4 (complex domain): the base effect is counted on the caster, with the ability it came with.
		if (v.CurrentBindingVow == 4) {
			CompoundTag data = entity.getPersistentData();
			data.m_128405_("CursedfateComplexVowEffects", data.m_128451_("CursedfateComplexVowEffects") + 1);
			data.m_128347_("CursedfateComplexVowAbility", v.AbilityToCast);
		}
	}
}
