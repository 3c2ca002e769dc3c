// Stand-in for the transfer API's FluidVariant: a fluid without an amount; no fluid is blank.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.level.material.Fluid;

public final class FluidVariant {
    private static final FluidVariant BLANK = new FluidVariant(null);

    @Nullable
    private final Fluid fluid;

    private FluidVariant(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    /**
     * Only null gives blank here, whereas the transfer API's blank holds Fluids.EMPTY and
     * of(Fluids.EMPTY) is blank there.
     */
    public static FluidVariant of(@Nullable Fluid fluid) {
        return fluid == null ? BLANK : new FluidVariant(fluid);
    }

    public boolean isBlank() {
        return fluid == null;
    }

    @Nullable
    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidVariant variant && variant.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fluid);
    }
}
