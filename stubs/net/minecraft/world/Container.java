// Stand-in for Minecraft's Container: only what this mod and the menus call, plain behaviour.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default boolean stillValid(Player player) {
        return true;
    }

    default int getMaxStackSize() {
        return 64;
    }
}
