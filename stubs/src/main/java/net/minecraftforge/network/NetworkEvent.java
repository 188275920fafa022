// Stand-in for Forge's NetworkEvent: holds the Context handed to message handlers.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;

public final class NetworkEvent {
    private NetworkEvent() {}

    /** Context of a message received on the client (server-to-client is the only direction the host delivers). */
    public static class Context {
        private boolean packetHandled;

        /** Work runs on the client thread at the start of the next client tick. */
        public void enqueueWork(Runnable work) { Minecraft.m_91087_().pendingWork.add(work); }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
