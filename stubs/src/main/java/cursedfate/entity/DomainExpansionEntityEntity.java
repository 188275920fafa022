// Stand-in for cursedfate's DomainExpansionEntityEntity: the centre of an expanded domain (its shell is radius 26-28).
package cursedfate.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class DomainExpansionEntityEntity extends Entity {
	public DomainExpansionEntityEntity(Level level, double x, double y, double z) {
		super(level);
		m_6034_(x, y, z);
	}
}
