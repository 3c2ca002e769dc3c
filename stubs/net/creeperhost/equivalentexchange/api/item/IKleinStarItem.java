// Stand-in for the Equivalent Exchange API's IKleinStarItem: an item that works as a Klein Star (EMC battery).
package net.creeperhost.equivalentexchange.api.item;

import net.minecraft.world.item.ItemStack;

public interface IKleinStarItem {
    double getKleinStarStored(ItemStack stack);

    double getKleinStarMaxStorage(ItemStack stack);

    double extractKleinStarEmc(ItemStack stack, double amount, boolean simulate);

    double insertKleinStarEmc(ItemStack stack, double amount, boolean simulate);

    void setKleinStarEmc(ItemStack stack, double amount);
}
