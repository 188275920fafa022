/*
 * Registers the per-player capability and the network messages at mod setup, and defines the
 * variables each non-fake player carries. A provider attached to each such player holds one
 * PlayerVariables, saves and loads it through NBT, and exposes it only for
 * PLAYER_VARIABLES_CAPABILITY. When a player is cloned, the values are copied to the new entity,
 * two of them are reset on death, and the result is sent to that player's client with the sync
 * message.
 */
package com.evtenor.kusakabect.network;

import com.evtenor.kusakabect.KusakabeCTMod;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KusakabeModVariables {
	/**
	 * The token's type argument is inferred from the field's declared type, so this capability is
	 * keyed to PlayerVariables.
	 */
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager
			.get(new CapabilityToken<>() {
			});

	private KusakabeModVariables() {
	}

	@SubscribeEvent
	public static void init(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	@SubscribeEvent
	public static void registerMessages(FMLCommonSetupEvent event) {
		// Each call pairs a message class with its encoder, its buffer-reading constructor as the
		// decoder, and its static handler.
		KusakabeCTMod.addNetworkMessage(KusakabePlayerAnimationMessage.class, KusakabePlayerAnimationMessage::buffer, KusakabePlayerAnimationMessage::new, KusakabePlayerAnimationMessage::handler);
		KusakabeCTMod.addNetworkMessage(KusakabeVariablesSyncMessage.class, KusakabeVariablesSyncMessage::buffer, KusakabeVariablesSyncMessage::new, KusakabeVariablesSyncMessage::handler);
		KusakabeCTMod.addNetworkMessage(KusakabeEveningMoonFxMessage.class, KusakabeEveningMoonFxMessage::buffer, KusakabeEveningMoonFxMessage::new, KusakabeEveningMoonFxMessage::handler);
		KusakabeCTMod.addNetworkMessage(KusakabeBattoDrawFxMessage.class, KusakabeBattoDrawFxMessage::buffer, KusakabeBattoDrawFxMessage::new, KusakabeBattoDrawFxMessage::handler);
		KusakabeCTMod.addNetworkMessage(KusakabeClearPhotonFxMessage.class, KusakabeClearPhotonFxMessage::buffer, KusakabeClearPhotonFxMessage::new, KusakabeClearPhotonFxMessage::handler);
	}

	/**
	 * Per-player state whose field names double as NBT keys; writeNBT, readNBT, the clone handler
	 * and the sync message each list every field, so a new variable has to be added to all four.
	 */
	public static final class PlayerVariables {
		public String NewTechnique = "";
		public String CursedfateTechnique = "";
		public String Cursedfateinnatemenuopened = "";
		public double CursedfateAbilityToCast = 0;
		public boolean TextureOveride = false;
		public boolean KatanaDrawn = false;
		public boolean AutomaticProgramming = false;
		public boolean SwordSheathingEnabled = true;

		public void syncPlayerVariables(Entity entity) {
			// Only a ServerPlayer gets a packet, sent to that one player; for a client-side player
			// or any other entity the call does nothing.
			if (entity instanceof ServerPlayer serverPlayer)
				KusakabeCTMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new KusakabeVariablesSyncMessage(this));
		}

		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			// Each key written here must match the string readNBT uses for the same field exactly.
			nbt.m_128359_("NewTechnique", NewTechnique);
			nbt.m_128359_("CursedfateTechnique", CursedfateTechnique);
			nbt.m_128359_("Cursedfateinnatemenuopened", Cursedfateinnatemenuopened);
			nbt.m_128347_("CursedfateAbilityToCast", CursedfateAbilityToCast);
			nbt.m_128379_("TextureOveride", TextureOveride);
			nbt.m_128379_("KatanaDrawn", KatanaDrawn);
			nbt.m_128379_("AutomaticProgramming", AutomaticProgramming);
			nbt.m_128379_("SwordSheathingEnabled", SwordSheathingEnabled);
			return nbt;
		}

		public void readNBT(Tag tag) {
			// A tag that is not a CompoundTag is ignored, leaving every field at its current
			// value.
			if (tag instanceof CompoundTag nbt) {
				NewTechnique = nbt.m_128461_("NewTechnique");
				CursedfateTechnique = nbt.m_128461_("CursedfateTechnique");
				Cursedfateinnatemenuopened = nbt.m_128461_("Cursedfateinnatemenuopened");
				CursedfateAbilityToCast = nbt.m_128459_("CursedfateAbilityToCast");
				TextureOveride = nbt.m_128471_("TextureOveride");
				KatanaDrawn = nbt.m_128471_("KatanaDrawn");
				AutomaticProgramming = nbt.m_128471_("AutomaticProgramming");
				// Missing key means an older save; sheathing defaults to enabled
				SwordSheathingEnabled = !nbt.m_128441_("SwordSheathingEnabled") || nbt.m_128471_("SwordSheathingEnabled");
			}
		}
	}

	@Mod.EventBusSubscriber
	private static final class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
		/**
		 * Each provider owns one PlayerVariables, so every player entity gets its own instance,
		 * and the LazyOptional always hands out that same object.
		 */
		private final PlayerVariables playerVariables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@SubscribeEvent
		public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
			// Fake players are skipped, so capability lookups on them come back empty.
			if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer)) {
				event.addCapability(new ResourceLocation("kusakabe_ct", "player_variables"), new PlayerVariablesProvider());
			}
		}

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
			// The side argument is ignored; any other capability gets an empty result, and cast
			// only retypes the same instance.
			return capability == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			// Together with deserializeNBT, this lets Forge save and restore the variables with
			// the player's data through writeNBT and readNBT.
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			playerVariables.readNBT(nbt);
		}
	}

	@Mod.EventBusSubscriber
	public static final class EventBusVariableHandlers {
		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			event.getOriginal().revive();
			// If either entity lacks the capability, orElse supplies a fresh default object; for
			// the clone, that means the values are copied into a throwaway instance, and that
			// instance is what gets synced.
			PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			clone.NewTechnique = original.NewTechnique;
			clone.CursedfateTechnique = original.CursedfateTechnique;
			clone.Cursedfateinnatemenuopened = original.Cursedfateinnatemenuopened;
			clone.CursedfateAbilityToCast = original.CursedfateAbilityToCast;
			clone.TextureOveride = original.TextureOveride;
			// On death, KatanaDrawn and AutomaticProgramming reset to false while the rest carry
			// over. For example, dying with the katana drawn leaves the new entity with
			// KatanaDrawn false, but a clone not caused by death keeps true.
			clone.KatanaDrawn = event.isWasDeath() ? false : original.KatanaDrawn;
			clone.AutomaticProgramming = event.isWasDeath() ? false : original.AutomaticProgramming;
			clone.SwordSheathingEnabled = original.SwordSheathingEnabled;
			// The clone is a new entity, so its client receives the full state again; the send
			// happens only if it is a ServerPlayer.
			clone.syncPlayerVariables(event.getEntity());
		}
	}
}
