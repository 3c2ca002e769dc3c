// Stand-in for NeoForge's FluidBucketWrapper: the fluid handler of a filled bucket, drained by whole buckets into an empty one.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/**
 * Has no fill, unlike NeoForge's, which can fill a single empty bucket with one bucket of fluid.
 */
public class FluidBucketWrapper implements IFluidHandlerItem {
    public static final int BUCKET_VOLUME = 1000;

    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return container.getItem() instanceof BucketItem bucket ? new FluidStack(bucket.getFluid(), BUCKET_VOLUME) : FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return getFluidInTank(0).is(resource.getFluid()) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
    }

    // Only a single filled bucket, and only all of it.
    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack contents = getFluidInTank(0);
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME || contents.isEmpty()) {
            return FluidStack.EMPTY;
        }
        if (action.execute()) {
            container = new ItemStack(Items.BUCKET);
        }
        return contents;
    }
}
