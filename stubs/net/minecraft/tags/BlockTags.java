// Stand-in for Minecraft's BlockTags: the block tags this mod tests, filled with the vanilla blocks it names.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> LOGS_THAT_BURN = tag("logs_that_burn", Blocks.OAK_LOG);
    public static final TagKey<Block> SAPLINGS = tag("saplings", Blocks.AZALEA, Blocks.FLOWERING_AZALEA);
    public static final TagKey<Block> FLOWERS = tag("flowers", Blocks.FLOWERING_AZALEA);
    public static final TagKey<Block> CROPS = tag("crops");
    public static final TagKey<Block> SNOW = tag("snow", Blocks.SNOW, Blocks.SNOW_BLOCK, Blocks.POWDER_SNOW);
    public static final TagKey<Block> ICE = tag("ice", Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.FROSTED_ICE);
    public static final TagKey<Block> REPLACEABLE_BY_TREES = tag("replaceable_by_trees", Blocks.SHORT_GRASS, Blocks.TALL_GRASS,
            Blocks.FERN, Blocks.LARGE_FERN, Blocks.DEAD_BUSH, Blocks.VINE, Blocks.SEAGRASS, Blocks.TALL_SEAGRASS, Blocks.WATER);

    private BlockTags() {
    }

    private static TagKey<Block> tag(String name, Block... members) {
        return new TagKey<Block>(new ResourceLocation("minecraft", name)).add(members);
    }
}
