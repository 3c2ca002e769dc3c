// Stand-in for the Equivalent Exchange API's IEmcItem: an item that stores EMC.
package net.creeperhost.equivalentexchange.api.emcstorage;

import net.minecraft.world.item.ItemStack;

public interface IEmcItem {
    double receiveEmc(ItemStack stack, double amount, boolean simulate);

    double extractEmc(ItemStack stack, double amount, boolean simulate);

    double getStoredEmc(ItemStack stack);

    double getMaxStored(ItemStack stack);

    boolean canExtract(ItemStack stack);

    boolean canReceive(ItemStack stack);
}
