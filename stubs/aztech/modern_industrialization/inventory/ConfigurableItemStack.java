// Stand-in for Modern Industrialization's ConfigurableItemStack: an item slot of a machine inventory.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

public class ConfigurableItemStack extends AbstractConfigurableStack<ItemVariant> {
    public ConfigurableItemStack() {
        super(ItemVariant.blank());
    }

    @Override
    protected boolean isBlank(ItemVariant key) {
        return key.isBlank();
    }

    @Override
    protected ItemVariant blankKey() {
        return ItemVariant.blank();
    }

    // An item slot holds at most one stack of that item.
    @Override
    public long getCapacityFor(ItemVariant key) {
        return key.isBlank() ? 64 : key.toStack(1).getMaxStackSize();
    }
}
