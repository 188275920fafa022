// Stand-in for cursedfate's VFXSimpledomainEntity: the visual of a Simple Domain, riding its caster.
package cursedfate.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class VFXSimpledomainEntity extends Entity {
	public VFXSimpledomainEntity(Level level, Entity caster, double x, double y, double z) {
		super(level);
		m_6034_(x, y, z);
		if (caster != null)
			m_20329_(caster);
	}
}
