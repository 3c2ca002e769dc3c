// Stand-in for NeoForge's ItemCapability: providers per item, asked through ItemStack.getCapability.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return new ItemCapability<>(name);
    }

    @Override
    public String toString() {
        return name.toString();
    }

    /**
     * A later provider for the same item replaces the earlier one; NeoForge keeps all and answers
     * with the first non-null.
     */
    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.put(item, provider);
    }

    // ItemStack.getCapability(cap) answers through this; an empty stack has none.
    @Nullable
    public T getCapability(ItemStack stack, @Nullable C context) {
        if (stack.isEmpty()) {
            return null;
        }
        ICapabilityProvider<ItemStack, C, T> provider = providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
