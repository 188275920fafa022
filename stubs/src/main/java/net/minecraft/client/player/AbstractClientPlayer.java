// Stand-in for Minecraft's AbstractClientPlayer: a client-side player mirroring a server player (same id and UUID).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private Player source;
    private boolean synced;
    /** Host: skin model, picks the player renderer ("default" or "slim"). */
    public String skin = "default";
    /** Host: horizontal distance walked and current walk strength (0..1), for the model's limb swing. */
    public float walkDist, walkSpeed;

    protected AbstractClientPlayer(ClientLevel level, Player source) {
        super(level, source.getPlayerName(), source.m_20148_());
        m_20234_(source.m_19879_());
        this.source = source;
    }

    /** Host: the server player this one mirrors. */
    public Player source() { return source; }

    /** Host: follows a respawned server player (same UUID, new object); false when the player is gone from the server. */
    public boolean refreshSource() {
        if (!source.m_213877_()) return true;
        MinecraftServer server = source.m_20194_();
        Player next = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (next == null || next == source) return false;
        source = next;
        m_20234_(next.m_19879_());
        return true;
    }

    /** Host: copies what the server sends a client each tick: position, rotation, motion, flags, hands, health, game mode. */
    public void syncFromSource() {
        Player s = source;
        double dx = s.m_20185_() - m_20185_(), dz = s.m_20189_() - m_20189_();
        float moved = synced ? (float) Math.sqrt(dx * dx + dz * dz) : 0.0F;
        synced = true;
        walkDist += moved;
        walkSpeed = Math.min(1.0F, moved * 4.0F);
        m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        m_146922_(s.m_146908_());
        m_146926_(s.m_146909_());
        m_5616_(s.m_6080_());
        m_20256_(s.m_20184_());
        m_6853_(s.m_20096_());
        m_20260_(s.m_6144_());
        m_6842_(s.m_20145_());
        m_21008_(InteractionHand.MAIN_HAND, s.m_21205_());
        m_21008_(InteractionHand.OFF_HAND, s.m_21206_());
        m_21153_(s.m_21223_());
        creative = s.creative;
        spectator = s.spectator;
    }
}
