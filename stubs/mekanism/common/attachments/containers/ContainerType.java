// Stand-in for Mekanism's ContainerType: which items carry containers (tanks) of a kind, and those containers.
package mekanism.common.attachments.containers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import mekanism.api.fluid.IExtendedFluidTank;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ContainerType<C> {
    public static final ContainerType<IExtendedFluidTank> FLUID = new ContainerType<>();

    private final Map<Item, Function<ItemStack, List<C>>> containers = new HashMap<>();

    private ContainerType() {
    }

    // Gives an item containers of this kind; the function builds them over a given stack.
    public void attach(Item item, Function<ItemStack, List<C>> factory) {
        containers.put(item, factory);
    }

    public boolean supports(ItemStack stack) {
        return !stack.isEmpty() && containers.containsKey(stack.getItem());
    }

    public List<C> getAttachmentContainersIfPresent(ItemStack stack) {
        return supports(stack) ? containers.get(stack.getItem()).apply(stack) : List.of();
    }
}
