// Stand-in for Modern Industrialization's MIInventory: the item and fluid slots of a machine.
package aztech.modern_industrialization.inventory;

import java.util.List;

/**
 * Holds the two slot lists as given; EMPTY has two immutable empty lists.
 */
public class MIInventory {
    public static final MIInventory EMPTY = new MIInventory(List.of(), List.of());

    private final List<ConfigurableItemStack> itemStacks;
    private final List<ConfigurableFluidStack> fluidStacks;

    public MIInventory(List<ConfigurableItemStack> itemStacks, List<ConfigurableFluidStack> fluidStacks) {
        this.itemStacks = itemStacks;
        this.fluidStacks = fluidStacks;
    }

    public List<ConfigurableItemStack> getItemStacks() {
        return itemStacks;
    }

    public List<ConfigurableFluidStack> getFluidStacks() {
        return fluidStacks;
    }
}
