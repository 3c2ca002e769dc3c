// Stand-in for NeoForge's ItemStackHandler: a fixed number of item slots in memory.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Cannot be saved to or loaded from NBT, unlike NeoForge's, which serializes its size and slots.
 */
public class ItemStackHandler implements IItemHandlerModifiable {
    private final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = stacks[slot];
        if (!existing.isEmpty() && !ItemStack.isSameItemSameTags(existing, stack)) {
            return stack;
        }
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            ItemStack placed = stack.copy();
            placed.setCount(existing.getCount() + moved);
            stacks[slot] = placed;
            onContentsChanged(slot);
        }
        ItemStack rest = stack.copy();
        rest.setCount(stack.getCount() - moved);
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        int taken = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        if (existing.isEmpty() || taken <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = existing.copy();
        result.setCount(taken);
        if (!simulate) {
            ItemStack left = existing.copy();
            left.setCount(existing.getCount() - taken);
            stacks[slot] = left.isEmpty() ? ItemStack.EMPTY : left;
            onContentsChanged(slot);
        }
        return result;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    protected void onContentsChanged(int slot) {
    }
}
