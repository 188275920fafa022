// Stand-in for Minecraft's LevelAccessor: the level view handed to procedures.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface LevelAccessor extends EntityGetter, BlockGetter {
    boolean m_5776_();

    MinecraftServer m_7654_();

    boolean m_7967_(Entity entity);

    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
