// Stand-in for Minecraft's BlockState: a block in a world position (no properties here).
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is(TagKey): the block has the tag. */
    public boolean m_204336_(TagKey<Block> tag) { return block.tags.contains(tag); }
}
