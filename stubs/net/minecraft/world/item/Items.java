// Stand-in for Minecraft's Items: the vanilla items this mod names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * These are plain items, so flint and steel, the fire charge and the bucket do nothing when
     * used, unlike Minecraft's own item classes for them.
     */
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    // A pickaxe is the correct tool for the blocks in minecraft:mineable/pickaxe.
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)) {
        @Override
        public boolean isCorrectToolForDrops(BlockState state) {
            return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        }
    });

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, name, item);
    }
}
