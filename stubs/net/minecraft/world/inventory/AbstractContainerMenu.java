// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, clicks and change reporting, plain behaviour.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        this.lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        this.dataSlots.add(dataSlot);
        this.lastData.add(0);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int index = 0; index < data.getCount(); index++) {
            addDataSlot(DataSlot.forContainer(data, index));
        }
    }

    public Slot getSlot(int index) {
        return this.slots.get(index);
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    // The client side receives synced values here.
    public void setData(int index, int value) {
        this.dataSlots.get(index).set(value);
    }

    // A new listener is sent the whole state at once, then only what changes.
    public void addSlotListener(ContainerListener listener) {
        // The game skips a listener that is already added and sends only what differs from the
        // last broadcast. Here duplicates are kept, and each new listener gets every slot and data
        // value.
        this.listeners.add(listener);
        for (int index = 0; index < this.slots.size(); index++) {
            ItemStack copy = this.slots.get(index).getItem().copy();
            this.lastSlots.set(index, copy);
            listener.slotChanged(this, index, copy.copy());
        }
        for (int index = 0; index < this.dataSlots.size(); index++) {
            int value = this.dataSlots.get(index).get();
            this.lastData.set(index, value);
            listener.dataChanged(this, index, value);
        }
    }

    public void broadcastChanges() {
        for (int index = 0; index < this.slots.size(); index++) {
            ItemStack current = this.slots.get(index).getItem();
            if (!ItemStack.matches(this.lastSlots.get(index), current)) {
                ItemStack copy = current.copy();
                this.lastSlots.set(index, copy);
                for (ContainerListener listener : this.listeners) {
                    listener.slotChanged(this, index, copy.copy());
                }
            }
        }
        for (int index = 0; index < this.dataSlots.size(); index++) {
            int value = this.dataSlots.get(index).get();
            if (value != this.lastData.get(index)) {
                this.lastData.set(index, value);
                for (ContainerListener listener : this.listeners) {
                    listener.dataChanged(this, index, value);
                }
            }
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // PICKUP: button 0 moves the whole stack, button 1 half (or one item); QUICK_MOVE repeats quickMoveStack.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ids outside the slots are ignored, including -999, which the game uses to drop the
        // carried stack outside the window.
        if (slotId < 0 || slotId >= this.slots.size()) {
            return;
        }
        Slot slot = this.slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) {
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!this.carried.isEmpty() && slot.mayPlace(this.carried)) {
                int amount = Math.min(button == 0 ? this.carried.getCount() : 1, slot.getMaxStackSize(this.carried));
                slot.setByPlayer(this.carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (this.carried.isEmpty()) {
                // Unlike the game, the slot's onTake is not called with the removed stack, so
                // result slots that rely on it get nothing here.
                this.carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                slot.setChanged();
            } else if (ItemStack.isSameItemSameTags(inSlot, this.carried) && slot.mayPlace(this.carried)) {
                int room = slot.getMaxStackSize(this.carried) - inSlot.getCount();
                int amount = Math.min(button == 0 ? this.carried.getCount() : 1, room);
                if (amount > 0) {
                    inSlot.grow(amount);
                    this.carried.shrink(amount);
                    slot.setChanged();
                }
            } else if (slot.mayPlace(this.carried) && this.carried.getCount() <= slot.getMaxStackSize(this.carried)) {
                slot.setByPlayer(this.carried);
                this.carried = inSlot;
            }
        }
    }

    public void removed(Player player) {
        // This runs on either side, whether or not the player is alive. The game does this only
        // for a server player and drops the stack instead when that player is dead or
        // disconnected.
        if (!this.carried.isEmpty()) {
            giveBack(player, this.carried);
            this.carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int index = 0; index < container.getContainerSize(); index++) {
            ItemStack stack = container.removeItemNoUpdate(index);
            if (!stack.isEmpty()) {
                giveBack(player, stack);
            }
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    // First tops up matching stacks, then fills the first empty slot that accepts the rest.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = this.slots.get(reverse ? end - 1 - step : start + step);
                ItemStack inSlot = slot.getItem();
                if (!inSlot.isEmpty() && ItemStack.isSameItemSameTags(stack, inSlot)) {
                    int amount = Math.min(slot.getMaxStackSize(stack) - inSlot.getCount(), stack.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = this.slots.get(reverse ? end - 1 - step : start + step);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                return true;
            }
        }
        return moved;
    }
}
