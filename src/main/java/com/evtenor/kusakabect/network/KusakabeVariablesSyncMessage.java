/*
 * Copies a player's PlayerVariables into a packet that the server sends to that player's client,
 * where the handler passes all eight values to the client handler's syncVariables method. The
 * fields travel as three strings, one double and four booleans. They appear in the same order in
 * the encoder, the decoder, the handler's type array and the PlayerVariables-based constructor, so
 * a new variable must be added in each of them.
 */
package com.evtenor.kusakabect.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KusakabeVariablesSyncMessage {
	private final String newTechnique;
	private final String cursedFateTechnique;
	private final String innateMenuOpened;
	private final double abilityToCast;
	private final boolean textureOverride;
	private final boolean katanaDrawn;
	private final boolean automaticProgramming;
	private final boolean swordSheathingEnabled;

	/**
	 * Takes a snapshot at construction time; later changes to the PlayerVariables object are not
	 * carried by this message.
	 */
	public KusakabeVariablesSyncMessage(KusakabeModVariables.PlayerVariables variables) {
		this(variables.NewTechnique, variables.CursedfateTechnique, variables.Cursedfateinnatemenuopened,
				variables.CursedfateAbilityToCast, variables.TextureOveride,
				variables.KatanaDrawn, variables.AutomaticProgramming, variables.SwordSheathingEnabled);
	}

	public KusakabeVariablesSyncMessage(String newTechnique, String cursedFateTechnique, String innateMenuOpened,
			double abilityToCast, boolean textureOverride, boolean katanaDrawn, boolean automaticProgramming,
			boolean swordSheathingEnabled) {
		// Null strings become empty so the encoder always has a string to write; for example, a
		// NewTechnique set to null is sent as an empty string.
		this.newTechnique = newTechnique == null ? "" : newTechnique;
		this.cursedFateTechnique = cursedFateTechnique == null ? "" : cursedFateTechnique;
		this.innateMenuOpened = innateMenuOpened == null ? "" : innateMenuOpened;
		this.abilityToCast = abilityToCast;
		this.textureOverride = textureOverride;
		this.katanaDrawn = katanaDrawn;
		this.automaticProgramming = automaticProgramming;
		this.swordSheathingEnabled = swordSheathingEnabled;
	}

	public KusakabeVariablesSyncMessage(FriendlyByteBuf buffer) {
		// The bounds 64, 64 and 16 must be the ones buffer passes for the same strings, in the
		// same order.
		this.newTechnique = buffer.m_130136_(64);
		this.cursedFateTechnique = buffer.m_130136_(64);
		this.innateMenuOpened = buffer.m_130136_(16);
		this.abilityToCast = buffer.readDouble();
		this.textureOverride = buffer.readBoolean();
		this.katanaDrawn = buffer.readBoolean();
		this.automaticProgramming = buffer.readBoolean();
		this.swordSheathingEnabled = buffer.readBoolean();
	}

	public static void buffer(KusakabeVariablesSyncMessage message, FriendlyByteBuf buffer) {
		buffer.m_130072_(message.newTechnique, 64);
		buffer.m_130072_(message.cursedFateTechnique, 64);
		buffer.m_130072_(message.innateMenuOpened, 16);
		buffer.writeDouble(message.abilityToCast);
		buffer.writeBoolean(message.textureOverride);
		buffer.writeBoolean(message.katanaDrawn);
		buffer.writeBoolean(message.automaticProgramming);
		buffer.writeBoolean(message.swordSheathingEnabled);
	}

	public static void handler(KusakabeVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The queued work makes syncVariables run on the main thread. Its type array must mirror
		// the eight fields in order, with double and boolean as primitives.
		context.enqueueWork(() -> ClientPacketDispatch.run("syncVariables",
				new Class<?>[] {String.class, String.class, String.class, double.class, boolean.class, boolean.class, boolean.class, boolean.class},
				message.newTechnique, message.cursedFateTechnique, message.innateMenuOpened,
				message.abilityToCast, message.textureOverride, message.katanaDrawn, message.automaticProgramming,
				message.swordSheathingEnabled));
		context.setPacketHandled(true);
	}
}
