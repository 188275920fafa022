/*
 * Carries a caster entity id, a position, a scale and a yaw from server to client, and on receipt
 * hands them to the client handler's battoDrawFx method. The buffer-reading constructor must read
 * the fields in the same order, with the matching paired methods, that buffer writes them.
 */
package com.evtenor.kusakabect.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KusakabeBattoDrawFxMessage {
	private final int casterId;
	private final double x;
	private final double y;
	private final double z;
	private final double scale;
	private final float yaw;

	public KusakabeBattoDrawFxMessage(int casterId, double x, double y, double z, double scale, float yaw) {
		this.casterId = casterId;
		this.x = x;
		this.y = y;
		this.z = z;
		this.scale = scale;
		this.yaw = yaw;
	}

	public KusakabeBattoDrawFxMessage(FriendlyByteBuf buffer) {
		this.casterId = buffer.m_130242_();
		this.x = buffer.readDouble();
		this.y = buffer.readDouble();
		this.z = buffer.readDouble();
		this.scale = buffer.readDouble();
		this.yaw = buffer.readFloat();
	}

	public static void buffer(KusakabeBattoDrawFxMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.casterId);
		buffer.writeDouble(message.x);
		buffer.writeDouble(message.y);
		buffer.writeDouble(message.z);
		buffer.writeDouble(message.scale);
		buffer.writeFloat(message.yaw);
	}

	public static void handler(KusakabeBattoDrawFxMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The class array must match battoDrawFx's declared parameters in order and primitive
		// type, since reflection unboxes the arguments against it; queueing the work makes the
		// call run on the main thread instead of the network thread.
		context.enqueueWork(() -> ClientPacketDispatch.run("battoDrawFx",
				new Class<?>[] {int.class, double.class, double.class, double.class, double.class, float.class},
				message.casterId, message.x, message.y, message.z, message.scale, message.yaw));
		context.setPacketHandled(true);
	}
}
