// Stand-in for the transfer API's ItemVariant: an item together with its NBT, without a count.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.item;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Item;

/**
 * An item with an optional copied tag, compared by item identity and tag equality; an empty stack
 * maps to the one shared blank variant of air.
 */
public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(Items.AIR, null);

    private final Item item;
    @Nullable
    private final CompoundTag tag;

    private ItemVariant(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(ItemStack stack) {
        if (stack.isEmpty()) {
            return BLANK;
        }
        return new ItemVariant(stack.getItem(), stack.getTag() == null ? null : stack.getTag().copy());
    }

    public boolean isBlank() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) {
            stack.setTag(tag.copy());
        }
        return stack;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && variant.item == item && Objects.equals(variant.tag, tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, tag);
    }
}
