/*
 * Sends a caster entity id, a position and a yaw to the client, where the handler forwards them to
 * the client handler's eveningMoonFx method. The wire layout is the id, three doubles and one
 * float, and the decoding constructor must keep that exact order.
 */
package com.evtenor.kusakabect.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KusakabeEveningMoonFxMessage {
	private final int casterId;
	private final double x;
	private final double y;
	private final double z;
	private final float yaw;

	public KusakabeEveningMoonFxMessage(int casterId, double x, double y, double z, float yaw) {
		this.casterId = casterId;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
	}

	public KusakabeEveningMoonFxMessage(FriendlyByteBuf buffer) {
		this.casterId = buffer.m_130242_();
		this.x = buffer.readDouble();
		this.y = buffer.readDouble();
		this.z = buffer.readDouble();
		this.yaw = buffer.readFloat();
	}

	public static void buffer(KusakabeEveningMoonFxMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.casterId);
		buffer.writeDouble(message.x);
		buffer.writeDouble(message.y);
		buffer.writeDouble(message.z);
		buffer.writeFloat(message.yaw);
	}

	public static void handler(KusakabeEveningMoonFxMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// These parameter types must stay in step with eveningMoonFx's declaration; adding a field
		// means changing both constructors, buffer, this array and the argument list together.
		context.enqueueWork(() -> ClientPacketDispatch.run("eveningMoonFx",
				new Class<?>[] {int.class, double.class, double.class, double.class, float.class},
				message.casterId, message.x, message.y, message.z, message.yaw));
		context.setPacketHandled(true);
	}
}
