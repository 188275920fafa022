// Stand-in for Minecraft's Block: a block kind carrying its tags.
package net.minecraft.world.level.block;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** Tags this block is in (filled by whoever defines the block). */
    public final Set<TagKey<Block>> tags = new CopyOnWriteArraySet<>();
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(TagKey<Block>... tags) { this.tags.addAll(Set.of(tags)); }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    /** entityInside: an entity's bounding box is inside this block (the host calls it after each move); nothing by default. */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
}
