// Stand-in for Mekanism's IExtendedFluidTank: one fluid tank of a Mekanism item or block.
package mekanism.api.fluid;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IExtendedFluidTank {
    FluidStack getFluid();

    // Replaces what the tank holds.
    void setStack(FluidStack stack);

    // Returns what was (or would be) taken, at most amount.
    FluidStack extract(int amount, Action action, AutomationType automationType);
}
