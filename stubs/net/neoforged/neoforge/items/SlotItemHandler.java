// Stand-in for NeoForge's SlotItemHandler: a menu slot backed by one slot of an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the vanilla per-stack size limit, unlike NeoForge's, which works it out by a simulated
 * insert into the handler.
 */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.itemHandler = itemHandler;
        this.handlerSlot = index;
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(handlerSlot);
    }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerSlot, stack);
        setChanged();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(handlerSlot, amount, false);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(handlerSlot, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !itemHandler.extractItem(handlerSlot, 1, true).isEmpty();
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(handlerSlot);
    }
}
