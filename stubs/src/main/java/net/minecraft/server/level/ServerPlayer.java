// Stand-in for Minecraft's ServerPlayer: a logged-in player with a recording connection, action-bar texts and sounds heard.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /** Host: texts shown on this player's action bar (filled by /title ... actionbar). */
    public final List<String> actionBar = new CopyOnWriteArrayList<>();
    /** Host: sounds this player heard from the level. */
    public final List<SoundEvent> heard = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) { super(level, name, uuid); this.server = server; }

    @Override public MinecraftServer m_20194_() { return server; }
}
