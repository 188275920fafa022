// Stand-in for cursedfate's damage types (cursedfate:innate, cursedfate:normal_damage).
package cursedfate.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class CursedfateModDamageTypes {
	public static final ResourceKey<DamageType> INNATE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("cursedfate", "innate"));
	public static final ResourceKey<DamageType> NORMAL_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("cursedfate", "normal_damage"));
}
