// Stand-in for cursedfate's CursedfateModVariables: the per-player variables capability and the world damage multiplier.
package cursedfate.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfate", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CursedfateModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {
	});

	@SubscribeEvent
	public static void init(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	/** The entity's variables, or null when it has none. */
	public static PlayerVariables vars(Entity entity) {
		return entity == null ? null : entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	@Mod.EventBusSubscriber(modid = "cursedfate")
	public static class EventBusVariableHandlers {
		@SubscribeEvent
		public static void attach(AttachCapabilitiesEvent<Entity> event) {
			if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer))
				event.addCapability(new ResourceLocation("cursedfate", "player_variables"), new Provider());
		}

		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			event.getOriginal().revive();
			PlayerVariables original = vars(event.getOriginal()), clone = vars(event.getEntity());
			if (original != null && clone != null) {
				clone.copyFrom(original);
				clone.syncPlayerVariables(event.getEntity());
			}
		}

		@SubscribeEvent
		public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			PlayerVariables v = vars(event.getEntity());
			if (v != null)
				v.syncPlayerVariables(event.getEntity());
		}

		@SubscribeEvent
		public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
			PlayerVariables v = vars(event.getEntity());
			if (v != null)
				v.syncPlayerVariables(event.getEntity());
		}
	}

	/** World-wide values, one set per level. */
	public static class MapVariables {
		private static final Map<LevelAccessor, MapVariables> BY_LEVEL = new WeakHashMap<>();
		public double DamageMultiplier = 1;

		public static MapVariables get(LevelAccessor world) {
			synchronized (BY_LEVEL) {
				return BY_LEVEL.computeIfAbsent(world, w -> new MapVariables());
			}
		}
	}

	private static class Provider implements ICapabilitySerializable<Tag> {
		private final PlayerVariables vars = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> vars);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			return vars.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			vars.readNBT(nbt);
		}
	}

	public static class PlayerVariables {
		public String Technique = "", Menu = "", AbilityMenuDescribsion1 = "";
		public double CursedEnegry, CursedEnegryMax, Output, InnateMastery, ChantDamageBoost = 1, Focus, CurrentBindingVow;
		public double AbilityToCast, AbilityNumHeld, selectedslotactivated, selectedslottoactivate, AbilityToBind, GuiFlowChantToBind;
		public double AbilityNum1, AbilityNum2, AbilityNum3, AbilityNum4, AbilityNum5, AbilityNum6, AbilityNum7, AbilityNum8, AbilityNum9, AbilityNum10, AbilityNum11, AbilityNum12, AbilityNum13, AbilityNum14, AbilityNum15, AbilityNum16, AbilityNum17, AbilityNum18, AbilityNum19, AbilityNum20, AbilityNum21, AbilityNum22;
		public double AbilityToggleNum1, AbilityToggleNum2, AbilityToggleNum3, AbilityToggleNum4, AbilityToggleNum5, AbilityToggleNum6, AbilityToggleNum7, AbilityToggleNum8, AbilityToggleNum9, AbilityToggleNum10, AbilityToggleNum11, AbilityToggleNum12, AbilityToggleNum13, AbilityToggleNum14, AbilityToggleNum15, AbilityToggleNum16, AbilityToggleNum17, AbilityToggleNum18, AbilityToggleNum19, AbilityToggleNum20, AbilityToggleNum21, AbilityToggleNum22;
		public double abilitycooldown1, abilitycooldown2, abilitycooldown3, abilitycooldown4, abilitycooldown5, abilitycooldown6, abilitycooldown7, abilitycooldown8, abilitycooldown9, abilitycooldown10, abilitycooldown11, abilitycooldown12, abilitycooldown13, abilitycooldown14, abilitycooldown15, abilitycooldown16, abilitycooldown17, abilitycooldown18, abilitycooldown19, abilitycooldown20, abilitycooldown21, abilitycooldown22;
		public double AbilityChantFlow1, AbilityChantFlow2, AbilityChantFlow3, AbilityChantFlow4, AbilityChantFlow5, AbilityChantFlow6, AbilityChantFlow7, AbilityChantFlow8, AbilityChantFlow9, AbilityChantFlow10, AbilityChantFlow11, AbilityChantFlow12, AbilityChantFlow13, AbilityChantFlow14, AbilityChantFlow15, AbilityChantFlow16, AbilityChantFlow17, AbilityChantFlow18, AbilityChantFlow19, AbilityChantFlow20, AbilityChantFlow21, AbilityChantFlow22;
		public double MenuAbilitySlotId1, MenuAbilitySlotId2, MenuAbilitySlotId3, MenuAbilitySlotId4, MenuAbilitySlotId5, MenuAbilitySlotId6;
		public boolean PerfectBody, FleshArms, Chant, Flow, InnateMenuOpened, SimpleDomain, SimpleDomainTry;
		public boolean holdability, holdability1, holdability2, holdability3, holdability4, holdability5, holdability6, holdability7, holdability8, holdability9, holdability10, holdability11;
		public boolean toggledability1, toggledability2, toggledability3, toggledability4, toggledability5, toggledability6, toggledability7, toggledability8, toggledability9, toggledability10, toggledability11, toggledability12, toggledability13, toggledability14, toggledability15, toggledability16, toggledability17, toggledability18, toggledability19, toggledability20, toggledability21, toggledability22;
		// Names and flags given by /cursedfate Addon SetAbility1..6 (the technique's six ability names).
		public String InnateAbilityName1 = "", InnateAbilityName2 = "", InnateAbilityName3 = "", InnateAbilityName4 = "", InnateAbilityName5 = "", InnateAbilityName6 = "";
		public double InnateAbilityFlag1, InnateAbilityFlag2, InnateAbilityFlag3, InnateAbilityFlag4, InnateAbilityFlag5, InnateAbilityFlag6;

		private static final Field[] FIELDS = java.util.Arrays.stream(PlayerVariables.class.getFields())
				.filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);

		/** Copies the values to the client's own player (the LocalPlayer with the same UUID). */
		public void syncPlayerVariables(Entity entity) {
			if (entity == null || entity.m_9236_() == null || entity.m_9236_().m_5776_())
				return;
			Minecraft minecraft = Minecraft.m_91087_();
			LocalPlayer local = minecraft == null ? null : minecraft.f_91074_;
			if (local != null && local != entity && local.m_20148_().equals(entity.m_20148_())) {
				PlayerVariables client = vars(local);
				if (client != null && client != this)
					client.copyFrom(this);
			}
		}

		public void copyFrom(PlayerVariables other) {
			try {
				for (Field f : FIELDS)
					f.set(this, f.get(other));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** A numeric field by name (0 when absent). */
		public double getNumber(String name) {
			try {
				return getClass().getField(name).getDouble(this);
			} catch (ReflectiveOperationException | IllegalArgumentException e) {
				return 0;
			}
		}

		/** Sets a field by name (numbers are widened to double); unknown names are ignored. */
		public void setValue(String name, Object value) {
			try {
				Field f = getClass().getField(name);
				f.set(this, value instanceof Number n && f.getType() == double.class ? (Object) n.doubleValue() : value);
			} catch (ReflectiveOperationException | IllegalArgumentException ignored) {
			}
		}

		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			try {
				for (Field f : FIELDS) {
					Object v = f.get(this);
					if (v instanceof String s)
						nbt.m_128359_(f.getName(), s);
					else if (v instanceof Boolean b)
						nbt.m_128379_(f.getName(), b);
					else
						nbt.m_128347_(f.getName(), (Double) v);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return nbt;
		}

		public void readNBT(Tag tag) {
			if (!(tag instanceof CompoundTag nbt))
				return;
			for (Field f : FIELDS)
				if (nbt.m_128441_(f.getName()))
					setValue(f.getName(), f.getType() == String.class ? nbt.m_128461_(f.getName())
							: f.getType() == boolean.class ? (Object) nbt.m_128471_(f.getName()) : (Object) nbt.m_128459_(f.getName()));
		}
	}
}
