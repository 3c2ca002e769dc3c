// Stand-in for Modern Industrialization's ConfigurableFluidStack: a fluid slot of a machine inventory, in millibuckets.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

/**
 * A fluid slot whose capacity is fixed at construction, whatever the fluid; a blank variant marks
 * it empty.
 */
public class ConfigurableFluidStack extends AbstractConfigurableStack<FluidVariant> {
    private final long capacity;

    public ConfigurableFluidStack(long capacity) {
        super(FluidVariant.blank());
        this.capacity = capacity;
    }

    @Override
    protected boolean isBlank(FluidVariant key) {
        return key.isBlank();
    }

    @Override
    protected FluidVariant blankKey() {
        return FluidVariant.blank();
    }

    @Override
    public long getCapacityFor(FluidVariant key) {
        return capacity;
    }
}
