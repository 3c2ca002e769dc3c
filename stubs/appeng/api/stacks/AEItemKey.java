// Stand-in for AE2's AEItemKey: an item with its NBT, as the ME network stores it.
package appeng.api.stacks;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey {
    private final Item item;
    @Nullable
    private final CompoundTag tag;

    private AEItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    // An empty stack has no key.
    @Nullable
    public static AEItemKey of(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        return new AEItemKey(stack.getItem(), stack.getTag() == null ? null : stack.getTag().copy());
    }

    public Item getItem() {
        return item;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEItemKey key && key.item == item && Objects.equals(key.tag, tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, tag);
    }
}
