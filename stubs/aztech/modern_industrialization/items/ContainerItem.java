// Stand-in for Modern Industrialization's ContainerItem: an item holding an amount of one resource (a fluid cell, a tank).
package aztech.modern_industrialization.items;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/**
 * Fluid containers expose one tank through FluidHandler. It reads the resource and amount from the
 * item, and an executed drain writes the lowered amount back to the same stack.
 */
public interface ContainerItem<T> {
    T getResource(ItemStack stack);

    // Stand-in only: what filling the container in the world sets.
    void setResource(ItemStack stack, T resource);

    long getAmount(ItemStack stack);

    void setAmount(ItemStack stack, long amount);

    // One tank over the container's fluid; draining lowers the amount stored on the stack.
    class FluidHandler implements IFluidHandlerItem {
        private final ItemStack stack;
        private final ContainerItem<FluidVariant> item;

        public FluidHandler(ItemStack stack, ContainerItem<FluidVariant> item) {
            this.stack = stack;
            this.item = item;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            FluidVariant resource = item.getResource(stack);
            int amount = (int) Math.min(Integer.MAX_VALUE, item.getAmount(stack));
            return resource.isBlank() ? FluidStack.EMPTY : new FluidStack(resource.getFluid(), amount);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack contents = getFluidInTank(0);
            if (resource.isEmpty() || !contents.is(resource.getFluid())) {
                return FluidStack.EMPTY;
            }
            return drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack contents = getFluidInTank(0);
            int drained = Math.min(maxDrain, contents.getAmount());
            if (drained <= 0) {
                return FluidStack.EMPTY;
            }
            if (action.execute()) {
                item.setAmount(stack, item.getAmount(stack) - drained);
            }
            return new FluidStack(contents.getFluid(), drained);
        }

        @Override
        public ItemStack getContainer() {
            return stack;
        }
    }
}
