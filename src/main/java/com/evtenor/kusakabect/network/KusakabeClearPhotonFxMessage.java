/*
 * Forwards an entity id, a resource location and a force flag from server to client, where the
 * handler passes them to the client handler's clearPhotonEntityFx method. Decoding reads the id,
 * location and flag in the same order buffer writes them.
 */
package com.evtenor.kusakabect.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class KusakabeClearPhotonFxMessage {
	private final int entityId;
	private final ResourceLocation location;
	private final boolean force;

	public KusakabeClearPhotonFxMessage(int entityId, ResourceLocation location, boolean force) {
		this.entityId = entityId;
		this.location = location;
		this.force = force;
	}

	public KusakabeClearPhotonFxMessage(FriendlyByteBuf buffer) {
		this.entityId = buffer.m_130242_();
		this.location = buffer.m_130281_();
		this.force = buffer.readBoolean();
	}

	public static void buffer(KusakabeClearPhotonFxMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.entityId);
		buffer.m_130085_(message.location);
		buffer.writeBoolean(message.force);
	}

	public static void handler(KusakabeClearPhotonFxMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The handler's second parameter is a String, so the location goes across as its toString
		// form, namespace:path, rather than as a ResourceLocation.
		context.enqueueWork(() -> ClientPacketDispatch.run("clearPhotonEntityFx",
				new Class<?>[] {int.class, String.class, boolean.class},
				message.entityId, message.location.toString(), message.force));
		context.setPacketHandled(true);
	}
}
