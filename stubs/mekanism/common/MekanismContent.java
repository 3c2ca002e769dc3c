// Stand-in for Mekanism's content: the basic fluid tank item, with one fluid tank attached, registered by the start.
package mekanism.common;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.common.attachments.containers.ContainerType;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class MekanismContent {
    private static final ResourceLocation BASIC_FLUID_TANK = new ResourceLocation("mekanism", "basic_fluid_tank");

    private MekanismContent() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        if (BuiltInRegistries.ITEM.containsKey(BASIC_FLUID_TANK)) {
            return;
        }
        // Registered as a plain item that stacks to one, unlike Mekanism, whose basic fluid tank
        // is a block item that places the tank block.
        Item tank = Registry.register(BuiltInRegistries.ITEM, BASIC_FLUID_TANK, new Item(new Item.Properties().stacksTo(1)));
        ContainerType.FLUID.attach(tank, stack -> List.of(new StackTank(stack)));
    }

    // One tank over the stack: the fluid and its amount are kept on the stack.
    private record StackTank(ItemStack stack) implements IExtendedFluidTank {
        @Override
        public FluidStack getFluid() {
            CompoundTag tag = stack.getOrCreateTag();
            int amount = tag.getInt("amount");
            return amount <= 0 ? FluidStack.EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(new ResourceLocation(tag.getString("fluid"))), amount);
        }

        @Override
        public void setStack(FluidStack fluid) {
            stack.getOrCreateTag().putString("fluid", fluid.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString());
            stack.getOrCreateTag().putInt("amount", fluid.getAmount());
        }

        @Override
        public FluidStack extract(int amount, Action action, AutomationType automationType) {
            FluidStack contents = getFluid();
            int extracted = Math.min(amount, contents.getAmount());
            if (extracted <= 0) {
                return FluidStack.EMPTY;
            }
            if (action == Action.EXECUTE) {
                setStack(new FluidStack(contents.getFluid(), contents.getAmount() - extracted));
            }
            return new FluidStack(contents.getFluid(), extracted);
        }
    }
}
