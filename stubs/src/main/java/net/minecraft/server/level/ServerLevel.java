// Stand-in for Minecraft's ServerLevel: the server's level; records particles sent and sounds heard by players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Host: particle count sent per particle type. */
    public final Map<ParticleOptions, Integer> particles = new ConcurrentHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }

    @Override public MinecraftServer m_7654_() { return server; }
    /** Every server level reads the server's one rule set. */
    @Override public GameRules m_46469_() { return server.m_129900_(); }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : m_8583_()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_8583_()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** sendParticles: records the count per type; returns how many players (within 32 blocks) were sent it. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.merge(type, count, Integer::sum);
        int sent = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32.0D * 32.0D) sent++;
        return sent;
    }

    /** playSound: every server player in range (16 blocks, more when louder) except {@code except} hears it. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0D * volume : 16.0D;
        double x = pos.m_123341_() + 0.5D, y = pos.m_123342_() + 0.5D, z = pos.m_123343_() + 0.5D;
        for (ServerPlayer p : m_6907_()) if (p != except && p.m_20275_(x, y, z) <= range * range) p.heard.add(sound);
    }
}
