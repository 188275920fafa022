// Stand-in for Forge's NetworkEvent: holds the Context handed to message handlers.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    /** Context of a message received on the client (server-to-client is the only direction the host delivers). */
    public static class Context {
        private boolean packetHandled;

        /** Work runs on the client thread at the start of the next client tick. */
        public void enqueueWork(Runnable work) { Minecraft.m_91087_().pendingWork.add(work); }

        /** The sending player: none for messages received on the client. */
        public ServerPlayer getSender() { return null; }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
