// Stand-in for cursedfate's AbilityTicks3Procedure: cursedfate's own Simple Domain (ability 14) cast.
package cursedfate.procedures;

import cursedfate.CursedfateAbilities;
import cursedfate.entity.VFXSimpledomainEntity;
import cursedfate.network.CursedfateModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTicks3Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		CursedfateModVariables.PlayerVariables v = CursedfateModVariables.vars(entity);
		if (v == null || !((int) v.AbilityToCast == 14 || v.SimpleDomainTry))
			return;
		v.AbilityToCast = 0;
		v.SimpleDomainTry = false;
		if (!v.SimpleDomain && world instanceof ServerLevel level) {
			v.SimpleDomain = true;
			VFXSimpledomainEntity vfx = new VFXSimpledomainEntity(level, entity, x, y, z);
			level.m_7967_(vfx);
			entity.getPersistentData().m_128359_("SimpleDoimainUUID", vfx.m_20149_());
			CursedfateAbilities.setCooldownSeconds(v, (int) v.AbilityNumHeld, 10);
		}
		v.syncPlayerVariables(entity);
	}
}
