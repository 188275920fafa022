// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; records what the server sends it.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    /** Host: packets sent to this player, in order. */
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    /** Host: network-channel messages delivered to this player (filled by SimpleChannel.send). */
    public final List<Object> messages = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** teleport: moves the player and sets its rotation. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }
}
