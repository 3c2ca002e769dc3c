// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike the game, where many of these blocks have their own classes with state properties (fluid
 * level, log axis, plant age, snow layers), each block here other than FIRE, LIGHT and the two
 * redstone torches is made by new Block or an anonymous subclass that adds no property of its own.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block LIGHT = register("light", withProperty(Properties.of().strength(-1.0F, 3600000.8F)
            .noCollission().replaceable().noLootTable(), BlockStateProperties.LEVEL));
    public static final Block FIRE = register("fire", new BaseFireBlock(plant().replaceable().noLootTable()));
    /**
     * The game's water is a liquid block with a level property from 0 to 15, and LAVA below is
     * built the same way; this one has no level, and its liquid flag alone makes every state
     * report a source fluid.
     */
    public static final Block WATER = register("water", new Block(fluid()));
    public static final Block LAVA = register("lava", new Block(fluid()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5F)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65F)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1F)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Properties.of().strength(0.1F)));
    public static final Block SNOW = register("snow", new Block(Properties.of().strength(0.1F).replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2F)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F)));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(Properties.of().strength(0.5F)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(plant().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(plant().replaceable()));
    public static final Block FERN = register("fern", new Block(plant().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new Block(plant().replaceable()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(plant().replaceable()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(plant()));
    public static final Block AZALEA = register("azalea", new Block(Properties.of().instabreak()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(Properties.of().instabreak()));
    public static final Block VINE = register("vine", new Block(plant().replaceable()));
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(plant()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", new Block(plant()));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(plant()));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", new Block(plant()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(plant()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(plant()));
    public static final Block BAMBOO = register("bamboo", new Block(Properties.of().strength(1.0F)));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(Properties.of().strength(1.0F).noCollission()));
    public static final Block SEAGRASS = register("seagrass", new Block(plant().replaceable()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new Block(plant().replaceable()));
    public static final Block KELP = register("kelp", new Block(plant()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(plant()));
    // As the game's redstone block: a signal source giving 15 to every side.
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5.0F, 6.0F)) {
        @Override
        public boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });
    /**
     * This torch overrides no signal method, so it is no signal source and gives no power whatever
     * its lit value, while the game's lit redstone torch gives a signal of 15.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch",
            withProperty(plant(), BlockStateProperties.LIT));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch",
            withProperty(plant(), BlockStateProperties.LIT));
    public static final Block END_ROD = register("end_rod", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F)));

    private Blocks() {
    }

    private static Properties plant() {
        return Properties.of().noCollission().instabreak();
    }

    private static Properties fluid() {
        return Properties.of().noCollission().strength(100.0F).liquid().replaceable().noLootTable();
    }

    // A plain block whose states carry one property; its default is the property's first value.
    private static Block withProperty(Properties properties, Property<?> property) {
        return new Block(properties) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(property);
            }
        };
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
