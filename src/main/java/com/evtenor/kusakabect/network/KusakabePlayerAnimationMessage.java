/*
 * Forwards a target entity id and an animation name, with the override flag, start tick, speed,
 * rememberHeld flag, holdTick and holdTicks, to the client handler's playerAnimation method. The
 * shorter constructors fill in defaults, and the full one clamps the inputs before they are stored
 * for encoding.
 */
package com.evtenor.kusakabect.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KusakabePlayerAnimationMessage {
	private final int targetId;
	private final String animation;
	private final boolean override;
	private final int startTick;
	private final float speed;
	private final boolean rememberHeld;
	private final int holdTick;
	private final int holdTicks;

	public KusakabePlayerAnimationMessage(int targetId, String animation, boolean override) {
		// Defaults are start tick 0, speed 1.0, rememberHeld true, and holdTick and holdTicks both
		// 0.
		this(targetId, animation, override, 0, 1.0F, true, 0, 0);
	}

	public KusakabePlayerAnimationMessage(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld) {
		// Here only holdTick and holdTicks default, both to 0.
		this(targetId, animation, override, startTick, speed, rememberHeld, 0, 0);
	}

	public KusakabePlayerAnimationMessage(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld, int holdTick, int holdTicks) {
		this.targetId = targetId;
		// Values built here are never null or non-finite. A null animation becomes empty, a
		// startTick of -5 becomes 0, a NaN or infinite speed becomes 1.0F, and a negative holdTick
		// becomes 0, while holdTicks is stored as given.
		this.animation = animation == null ? "" : animation;
		this.override = override;
		this.startTick = Math.max(0, startTick);
		this.speed = Float.isFinite(speed) ? speed : 1.0F;
		this.rememberHeld = rememberHeld;
		this.holdTick = Math.max(0, holdTick);
		this.holdTicks = holdTicks;
	}

	public KusakabePlayerAnimationMessage(FriendlyByteBuf buffer) {
		this.targetId = buffer.m_130242_();
		// The 64 bound matches the one buffer passes when writing the animation, and every read
		// mirrors buffer field for field.
		this.animation = buffer.m_130136_(64);
		this.override = buffer.readBoolean();
		this.startTick = buffer.m_130242_();
		this.speed = buffer.readFloat();
		this.rememberHeld = buffer.readBoolean();
		this.holdTick = buffer.m_130242_();
		this.holdTicks = buffer.m_130242_();
	}

	public static void buffer(KusakabePlayerAnimationMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.targetId);
		buffer.m_130072_(message.animation, 64);
		buffer.writeBoolean(message.override);
		buffer.m_130130_(message.startTick);
		buffer.writeFloat(message.speed);
		buffer.writeBoolean(message.rememberHeld);
		buffer.m_130130_(message.holdTick);
		buffer.m_130130_(message.holdTicks);
	}

	public static void handler(KusakabePlayerAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The array gives playerAnimation's exact parameter order and primitive types; changing
		// the client method's signature means changing this array and the argument list together.
		context.enqueueWork(() -> ClientPacketDispatch.run("playerAnimation",
				new Class<?>[] {int.class, String.class, boolean.class, int.class, float.class, boolean.class, int.class, int.class},
				message.targetId, message.animation, message.override, message.startTick, message.speed, message.rememberHeld,
				message.holdTick, message.holdTicks));
		context.setPacketHandled(true);
	}
}
