// Stand-in for Mekanism's Capabilities: its fluid capability, which for items is NeoForge's item fluid handler.
package mekanism.common.capabilities;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class Capabilities {
    public static final FluidCapability FLUID = new FluidCapability();

    private Capabilities() {
    }

    public static final class FluidCapability {
        private FluidCapability() {
        }

        @Nullable
        public IFluidHandlerItem getCapability(ItemStack stack) {
            return net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.ITEM.getCapability(stack, null);
        }
    }
}
