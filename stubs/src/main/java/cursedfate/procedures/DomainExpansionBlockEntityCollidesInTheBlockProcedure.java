// Stand-in for cursedfate's DomainExpansionBlockEntityCollidesInTheBlockProcedure: pushes an entity back out of a domain wall.
package cursedfate.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DomainExpansionBlockEntityCollidesInTheBlockProcedure {
	public static void execute(double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		Vec3 away = entity.m_20182_().m_82546_(Vec3.m_82512_(BlockPos.m_274561_(x, y, z))).m_82542_(1, 0, 1); // sideways, away from the block
		entity.m_20256_(away.m_82556_() < 1.0E-6 ? new Vec3(0, 0.6, 0) : away.m_82541_().m_82490_(0.6));
		entity.f_19864_ = true;
	}
}
