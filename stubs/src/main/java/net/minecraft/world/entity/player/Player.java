// Stand-in for Minecraft's Player: a named living entity with creative/spectator flags.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    /** Host: game-mode flags (settable by the host and tests). */
    public boolean creative, spectator;

    protected Player(Level level, String name, UUID uuid) {
        super(level);
        this.name = name;
        m_20084_(uuid);
    }

    public String getPlayerName() { return name; }
    @Override public String m_6302_() { return name; }
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
}
