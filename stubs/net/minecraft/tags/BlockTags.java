// Stand-in for Minecraft's BlockTags: the block tags this mod tests, filled with the vanilla blocks it names or from the data packs' tag files.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    /**
     * Each tag here holds only the blocks given to it, or none, as with leaves and crops; in
     * Minecraft a TagKey holds no members itself, and data packs bind vanilla's fuller sets to it.
     */
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> LOGS_THAT_BURN = tag("logs_that_burn", Blocks.OAK_LOG);
    public static final TagKey<Block> SAPLINGS = tag("saplings", Blocks.AZALEA, Blocks.FLOWERING_AZALEA);
    public static final TagKey<Block> FLOWERS = tag("flowers", Blocks.FLOWERING_AZALEA);
    public static final TagKey<Block> CROPS = tag("crops");
    public static final TagKey<Block> SNOW = tag("snow", Blocks.SNOW, Blocks.SNOW_BLOCK, Blocks.POWDER_SNOW);
    public static final TagKey<Block> ICE = tag("ice", Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.FROSTED_ICE);
    public static final TagKey<Block> REPLACEABLE_BY_TREES = tag("replaceable_by_trees", Blocks.SHORT_GRASS, Blocks.TALL_GRASS,
            Blocks.FERN, Blocks.LARGE_FERN, Blocks.DEAD_BUSH, Blocks.VINE, Blocks.SEAGRASS, Blocks.TALL_SEAGRASS, Blocks.WATER);
    // Filled from the tag files of the data packs on the classpath.
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe");

    private BlockTags() {
    }

    // What the server does when it loads the data packs: the block tag files on the classpath add their blocks.
    public static void loadDataPacks() {
        for (TagKey<Block> tag : List.of(MINEABLE_WITH_PICKAXE)) {
            String file = "data/" + tag.location().getNamespace() + "/tags/blocks/" + tag.location().getPath() + ".json";
            try {
                for (URL url : Collections.list(BlockTags.class.getClassLoader().getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                            ResourceLocation id = new ResourceLocation(value.getAsString());
                            // Ids that are missing from the block registry are skipped, where
                            // Minecraft fails to load a tag that has a missing required entry.
                            if (BuiltInRegistries.BLOCK.containsKey(id)) {
                                tag.add(BuiltInRegistries.BLOCK.get(id));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    private static TagKey<Block> tag(String name, Block... members) {
        return new TagKey<Block>(new ResourceLocation("minecraft", name)).add(members);
    }
}
