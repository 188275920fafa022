// Stand-in for cursedfate's domain blocks: the block tag cursedfate:domainblock and the domain shell block in it.
package cursedfate.init;

import cursedfate.procedures.DomainExpansionBlockEntityCollidesInTheBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CursedfateModBlocks {
	public static final TagKey<Block> DOMAIN_BLOCK = BlockTags.create(new ResourceLocation("cursedfate", "domainblock"));
	/** The wall block of an expanded domain: an entity inside it runs DomainExpansionBlockEntityCollidesInTheBlockProcedure (server side). */
	public static final Block DOMAIN_EXPANSION_BLOCK = new Block(DOMAIN_BLOCK) {
		@Override
		public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
			if (!level.m_5776_())
				DomainExpansionBlockEntityCollidesInTheBlockProcedure.execute(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), entity);
		}
	};
}
