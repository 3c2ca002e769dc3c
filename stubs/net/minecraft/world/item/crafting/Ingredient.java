// Stand-in for Minecraft's Ingredient: a plain set of accepted items.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    /**
     * Unlike Minecraft, an ingredient made from no items rejects an empty stack.
     */
    public boolean test(ItemStack stack) {
        return this.items.contains(stack.getItem());
    }
}
