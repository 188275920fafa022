// Stand-in for cursedfate's mob effect registry (plus the selective-disable mod's technique_disable effect).
package cursedfate.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModMobEffects {
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "cursedfate");
	public static final DeferredRegister<MobEffect> SELECTIVE_DISABLE_REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "selective_ability_disable");
	public static final RegistryObject<MobEffect> ABILITY_DAMAGE_INCREASE = REGISTRY.register("ability_damage_increase", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xCC3333));
	public static final RegistryObject<MobEffect> ABILITY_DISABLE = REGISTRY.register("ability_disable", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x333333));
	public static final RegistryObject<MobEffect> MOVEMENT_STUN = REGISTRY.register("movement_stun", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x666666));
	public static final RegistryObject<MobEffect> SLOW_MOVEMENT = REGISTRY.register("slow_movement", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81));
	public static final RegistryObject<MobEffect> BURNOUT = REGISTRY.register("burnout", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x992200));
	public static final RegistryObject<MobEffect> STOP_CURSED_ENERGY_REGEN = REGISTRY.register("stop_cursed_energy_regen", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x220044));
	public static final RegistryObject<MobEffect> TECHNIQUE_DISABLE = SELECTIVE_DISABLE_REGISTRY.register("technique_disable", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x444444));
}
