// Stand-in for Minecraft's ContainerListener: how a menu reports changed slots and data (the sync hook).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int index, int value);
}
