// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 offhand, a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public final Player player;
    public int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    // Tops up matching stacks, then fills empty main slots; the stack keeps what did not fit.
    public boolean add(ItemStack stack) {
        // Unlike the game, merging here starts at slot 0 and never uses the offhand. The game
        // first tops up the selected hotbar slot, then the offhand, and only then the other main
        // slots.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack current = items.get(slot);
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameTags(current, stack)) {
                    int moved = Math.min(stack.getCount(), Math.min(current.getMaxStackSize(), getMaxStackSize()) - current.getCount());
                    if (moved > 0) {
                        current.grow(moved);
                        stack.shrink(moved);
                    }
                } else if (pass == 1 && current.isEmpty()) {
                    items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        return Stream.of(items, armor, offhand).flatMap(List::stream).allMatch(ItemStack::isEmpty);
    }

    // Slot numbers run through the main slots (0-35), then the armour (36-39), then the offhand (40).
    @Override
    public ItemStack getItem(int slot) {
        List<ItemStack> list = compartment(slot);
        return list == null ? ItemStack.EMPTY : list.get(slot - offset(list));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = compartment(slot);
        if (list != null) {
            list.set(slot - offset(list), stack);
        }
    }

    private List<ItemStack> compartment(int slot) {
        return slot < 0 ? null : slot < 36 ? items : slot < 40 ? armor : slot < 41 ? offhand : null;
    }

    private int offset(List<ItemStack> list) {
        return list == items ? 0 : list == armor ? 36 : 40;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        return current.isEmpty() || amount <= 0 ? ItemStack.EMPTY : current.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public boolean stillValid(Player player) {
        // Unlike the game, this needs the same player object and a live player. The game instead
        // checks that this inventory's player is not removed and that the given player is within 8
        // blocks (distance squared at most 64).
        return player == this.player && this.player.isAlive();
    }
}
