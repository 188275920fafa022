// Stand-in for Minecraft's ClientLevel: the client's copy of a server level (players mirrored, blocks and time read through).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** Host: the server level this one mirrors. */
    public final ServerLevel server;
    private final GameRules gameRules = new GameRules();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
        gameTime = server.m_46467_();
    }

    /** getEntity: a client player by id, else the server's entity (a player gets a client copy; other entities are shared). */
    @Override
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        if (own != null) return own;
        Entity e = server.m_6815_(id);
        return e instanceof Player p && e.m_6084_() ? mirror(p) : e;
    }

    /** The client level keeps its own rule set (defaults). */
    @Override public GameRules m_46469_() { return gameRules; }

    @Override public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    private RemotePlayer mirror(Player p) {
        RemotePlayer copy = new RemotePlayer(this, p);
        m_7967_(copy);
        copy.syncFromSource();
        return copy;
    }

    /** Host: the client players (local and remote). */
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : m_8583_()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** Host: one tick's update from the server: game time, gone players dropped, new ones mirrored, every copy refreshed. */
    public void sync() {
        gameTime = server.m_46467_();
        for (AbstractClientPlayer p : players()) {
            boolean here = p.refreshSource() && p.source().m_9236_() == server;
            if (!here && !(p instanceof LocalPlayer)) removeEntity(p);
        }
        for (Player p : server.m_6907_()) if (super.m_6815_(p.m_19879_()) == null && p.m_6084_()) mirror(p);
        for (AbstractClientPlayer p : players()) p.syncFromSource();
    }
}
