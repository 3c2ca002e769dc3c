// Stand-in for NeoForge's IFluidHandler: tanks that can be read and drained.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    // Drains up to resource's amount of resource's fluid; returns what was (or would be) drained.
    FluidStack drain(FluidStack resource, FluidAction action);

    // Drains up to maxDrain of whatever fluid comes first.
    FluidStack drain(int maxDrain, FluidAction action);

    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }
}
