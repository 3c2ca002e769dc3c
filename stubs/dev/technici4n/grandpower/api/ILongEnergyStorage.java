// Stand-in for GrandPower's ILongEnergyStorage: a long-sized energy buffer that also answers as an int-sized IEnergyStorage.
package dev.technici4n.grandpower.api;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.energy.IEnergyStorage;

public interface ILongEnergyStorage extends IEnergyStorage {
    BlockCapability<ILongEnergyStorage, Direction> BLOCK = BlockCapability.createSided(new ResourceLocation("grandpower", "long_energy"), ILongEnergyStorage.class);
    ItemCapability<ILongEnergyStorage, Void> ITEM = ItemCapability.createVoid(new ResourceLocation("grandpower", "long_energy"), ILongEnergyStorage.class);

    long receive(long maxReceive, boolean simulate);

    long extract(long maxExtract, boolean simulate);

    long getAmount();

    long getCapacity();

    @Override
    default int receiveEnergy(int maxReceive, boolean simulate) {
        return (int) receive(maxReceive, simulate);
    }

    @Override
    default int extractEnergy(int maxExtract, boolean simulate) {
        return (int) extract(maxExtract, simulate);
    }

    @Override
    default int getEnergyStored() {
        return (int) Math.min(Integer.MAX_VALUE, getAmount());
    }

    @Override
    default int getMaxEnergyStored() {
        return (int) Math.min(Integer.MAX_VALUE, getCapacity());
    }
}
