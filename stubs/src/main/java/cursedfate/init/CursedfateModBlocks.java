// Stand-in for cursedfate's domain blocks: the block tag cursedfate:domainblock and the domain shell block in it.
package cursedfate.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class CursedfateModBlocks {
	public static final TagKey<Block> DOMAIN_BLOCK = BlockTags.create(new ResourceLocation("cursedfate", "domainblock"));
	/** The wall block of an expanded domain (touching it runs DomainExpansionBlockEntityCollidesInTheBlockProcedure). */
	public static final Block DOMAIN_EXPANSION_BLOCK = new Block(DOMAIN_BLOCK);
}
