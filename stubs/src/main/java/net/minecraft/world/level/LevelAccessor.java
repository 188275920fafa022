// Stand-in for Minecraft's LevelAccessor: the level view handed to procedures.
package net.minecraft.world.level;

public interface LevelAccessor extends EntityGetter, BlockGetter {
}
