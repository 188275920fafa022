/*
 * Starts a positional music track for every server player within 64 blocks of a point and later
 * stops it. Before starting it, it silences a fixed list of other tracks on those same clients. A
 * static map from player UUID to the set of source-entity UUIDs whose music that player was sent
 * ties play and stop together. play records each pairing, stop removes it and sends a stop packet
 * even to players who have since moved away, and the logout listener drops a player's whole entry.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.init.KusakabeModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class KusakabeMaculationMusicHelper {
    private static final double START_RADIUS = 64.0D;
    /**
     * Wider than START_RADIUS, so players who drifted a little after play are still inside the box
     * that stop sweeps; anyone farther is reached through the map.
     */
    private static final double STOP_RADIUS = 96.0D;
    private static final float VOLUME = 0.9F;
    private static final ResourceLocation MACULATION_MUSIC = new ResourceLocation("kusakabe_ct", "maculation_music");
    /**
     * Tracks in the cursedfate namespace that play stops on each listening client, all on the
     * RECORDS channel, before it starts its own.
     */
    private static final ResourceLocation[] DOMAIN_MUSIC_TO_OVERRIDE = {
        new ResourceLocation("cursedfate", "shrinemusic"),
        new ResourceLocation("cursedfate", "unlimitedvoidost"),
        new ResourceLocation("cursedfate", "yutadomainost"),
        new ResourceLocation("cursedfate", "jogodomainost"),
        new ResourceLocation("cursedfate", "soulshrineost"),
        new ResourceLocation("cursedfate", "celestialopera"),
        new ResourceLocation("cursedfate", "incompleteshrine"),
        new ResourceLocation("cursedfate", "idledeathgamblemid")
    };
    /**
     * The key is a listener's UUID and the value is the UUIDs of entities whose music was sent to
     * that listener. An emptied set is removed rather than kept, so any key present has at least
     * one entity.
     */
    private static final Map<UUID, Set<UUID>> ACTIVE_MACULATION_MUSIC = new HashMap<>();

    private KusakabeMaculationMusicHelper() {
    }

    public static void play(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(world instanceof Level level)) {
            return;
        }

        SoundEvent sound = KusakabeModSounds.MACULATION_MUSIC.get();
        UUID entityId = entity.m_20148_();
        // Cube of side 128 centred on the point; the loop below adds a second test against 64 * 64
        // = 4096.
        AABB bounds = new AABB(
            x - START_RADIUS, y - START_RADIUS, z - START_RADIUS,
            x + START_RADIUS, y + START_RADIUS, z + START_RADIUS
        );
        for (Player player : level.m_45976_(Player.class, bounds)) {
            if (player instanceof ServerPlayer serverPlayer && player.m_20275_(x, y, z) <= START_RADIUS * START_RADIUS) {
                // Clears an earlier pairing with this same entity first, so a repeated play sends
                // a stop before the new start and the set holds the entity once.
                stopMaculationForPlayer(serverPlayer, entityId);
                // Sent before the sound packet so the other tracks are silenced ahead of this one.
                stopKnownDomainMusic(serverPlayer);
                // Positional sound at the given point on the RECORDS channel with pitch 1.0 and a
                // seed taken from level.f_46441_.
                serverPlayer.f_8906_.m_9829_(new ClientboundSoundPacket(
                    Holder.m_205709_(sound),
                    SoundSource.RECORDS,
                    x,
                    y,
                    z,
                    VOLUME,
                    1.0F,
                    level.f_46441_.m_188505_()
                ));
                // Recorded only once the packet has gone out; players from the query that are not
                // ServerPlayer get neither a packet nor an entry.
                ACTIVE_MACULATION_MUSIC.computeIfAbsent(serverPlayer.m_20148_(), ignored -> new HashSet<>()).add(entityId);
            }
        }
    }

    public static void stop(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(world instanceof Level level)) {
            return;
        }

        UUID entityId = entity.m_20148_();
        AABB bounds = new AABB(
            x - STOP_RADIUS, y - STOP_RADIUS, z - STOP_RADIUS,
            x + STOP_RADIUS, y + STOP_RADIUS, z + STOP_RADIUS
        );
        for (Player player : level.m_45976_(Player.class, bounds)) {
            if (player instanceof ServerPlayer serverPlayer) {
                // stopMaculationForPlayer removes these players' pairing first, so the sweep below
                // skips them and no one gets two stop packets from one call.
                stopMaculationForPlayer(serverPlayer, entityId);
            }
        }

        // Players who moved out of range still get the stop packet.
        Iterator<Map.Entry<UUID, Set<UUID>>> iterator = ACTIVE_MACULATION_MUSIC.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = iterator.next();
            // remove returns false when this listener never had the entity, so only real pairings
            // are touched.
            if (!entry.getValue().remove(entityId)) {
                continue;
            }

            // Resolves the stored UUID to a player, using the level's own lookup when m_20194_
            // gives null. A listener who is not found, or is not a ServerPlayer, gets no packet,
            // but the pairing is still dropped.
            Player player = entity.m_20194_() == null
                ? level.m_46003_(entry.getKey())
                : entity.m_20194_().m_6846_().m_11259_(entry.getKey());
            if (player instanceof ServerPlayer serverPlayer) {
                sendStopMaculation(serverPlayer);
            }
            if (entry.getValue().isEmpty()) {
                // Deleting through the iterator is what allows removal during this traversal
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    private static void stopKnownDomainMusic(ServerPlayer player) {
        for (ResourceLocation sound : DOMAIN_MUSIC_TO_OVERRIDE) {
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(sound, SoundSource.RECORDS));
        }
    }

    /**
     * Drops one pairing and sends the stop only if that pairing existed; the stop packet names the
     * track and channel, not the entity.
     */
    private static void stopMaculationForPlayer(ServerPlayer player, UUID entityId) {
        Set<UUID> active = ACTIVE_MACULATION_MUSIC.get(player.m_20148_());
        if (active == null || !active.remove(entityId)) {
            return;
        }

        sendStopMaculation(player);
        if (active.isEmpty()) {
            ACTIVE_MACULATION_MUSIC.remove(player.m_20148_());
        }
    }

    private static void sendStopMaculation(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(MACULATION_MUSIC, SoundSource.RECORDS));
    }

    /**
     * Clears every pairing for the player at once and always sends the stop, even when no entry
     * existed.
     */
    public static void stopForPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }

        ACTIVE_MACULATION_MUSIC.remove(player.m_20148_());
        sendStopMaculation(player);
    }

    /**
     * The annotation registers this listener with modid kusakabe_ct; on logout the player's entry
     * is cleared so the map does not keep UUIDs of players who have left.
     */
    @Mod.EventBusSubscriber(modid = "kusakabe_ct")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                stopForPlayer(serverPlayer);
            }
        }
    }
}
