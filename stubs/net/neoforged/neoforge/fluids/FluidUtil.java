// Stand-in for NeoForge's FluidUtil: finds the fluid handler of a block or an item through the capabilities.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static Optional<IFluidHandler> getFluidHandler(Level level, BlockPos pos, @Nullable Direction side) {
        return Optional.ofNullable(Capabilities.FluidHandler.BLOCK.getCapability(level, pos, side));
    }

    // The handler works on a single-item copy, as the game does.
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        ItemStack single = stack.copy();
        single.setCount(1);
        return Optional.ofNullable(Capabilities.FluidHandler.ITEM.getCapability(single, null));
    }
}
