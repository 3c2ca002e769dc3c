// Stand-in for NeoForge's FluidStack: a fluid and an amount in millibuckets; no fluid or no amount is empty.
package net.neoforged.neoforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.world.level.material.Fluid;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    @Nullable
    private final Fluid fluid;
    private int amount;

    public FluidStack(@Nullable Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == null || amount <= 0;
    }

    @Nullable
    public Fluid getFluid() {
        // Gives null when empty, unlike NeoForge, whose getFluid gives the empty fluid instead.
        return isEmpty() ? null : fluid;
    }

    public boolean is(Fluid fluid) {
        return !isEmpty() && this.fluid == fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("FluidStack.EMPTY cannot be changed");
        }
        this.amount = amount;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public String toString() {
        return amount + " mB of " + fluid;
    }
}
