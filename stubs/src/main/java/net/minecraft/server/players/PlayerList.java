// Stand-in for Minecraft's PlayerList: the logged-in players; login, logout, respawn and dimension change.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    /** The saved player data (the world's playerdata files), by UUID: written at logout, read at login. */
    private final Map<UUID, CompoundTag> playerData = new ConcurrentHashMap<>();

    /** Host: runs as a player joins, before PlayerLoggedInEvent (the integrated client connects here). */
    public volatile java.util.function.Consumer<ServerPlayer> onJoin;
    /** Host: runs as a player has left (the integrated client leaves with its own player). */
    public volatile java.util.function.Consumer<ServerPlayer> onLeave;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    /** Host: logs a player in (at spawn (0, 64, 0) in the overworld the first time, else as saved at logout), with an offline-mode UUID from the name. */
    public ServerPlayer login(String name) {
        return server.submit(() -> {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerLevel level = server.m_129783_();
            ServerPlayer player = new ServerPlayer(server, level, name, uuid);
            player.m_7678_(0.0D, 64.0D, 0.0D, 0.0F, 0.0F);
            player.attachCapabilities();
            CompoundTag saved = playerData.get(uuid);
            if (saved != null) player.m_20258_(saved);
            players.add(player);
            level.m_7967_(player);
            if (onJoin != null) onJoin.accept(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            return player;
        });
    }

    /** Host: PlayerLoggedOutEvent, the player's data is saved, then the player leaves the level and the list. */
    public void logout(ServerPlayer player) {
        server.submit(() -> {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            playerData.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
            player.m_146870_();
            players.remove(player);
            if (onLeave != null) onLeave.accept(player);
            return null;
        });
    }

    /** Host: replaces a (dead) player with a new one of the same id, UUID and name at spawn, after PlayerEvent.Clone. */
    public ServerPlayer respawn(ServerPlayer old) {
        return server.submit(() -> {
            old.m_146870_();
            ServerLevel level = server.m_129783_();
            ServerPlayer player = new ServerPlayer(server, level, old.m_6302_(), old.m_20148_());
            player.m_20234_(old.m_19879_());
            player.creative = old.creative;
            player.spectator = old.spectator;
            player.f_8906_ = old.f_8906_;
            player.f_8906_.f_9743_ = player;
            player.attachCapabilities();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
            player.m_7678_(0.0D, 64.0D, 0.0D, 0.0F, 0.0F);
            int index = players.indexOf(old);
            if (index >= 0) players.set(index, player); else players.add(player);
            level.m_7967_(player);
            return player;
        });
    }

    /** Host: EntityTravelToDimensionEvent (cancel stops it), the move, then PlayerChangedDimensionEvent. */
    public boolean changeDimension(ServerPlayer player, ResourceKey<Level> to) {
        return server.submit(() -> {
            ResourceKey<Level> from = player.m_9236_().m_46472_();
            if (from.equals(to) || MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, to))) return false;
            server.m_129880_(to).m_7967_(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
            return true;
        });
    }
}
