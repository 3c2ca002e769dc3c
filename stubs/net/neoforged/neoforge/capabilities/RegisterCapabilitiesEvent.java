// Stand-in for NeoForge's RegisterCapabilitiesEvent: a mod-bus event whose registrations the capabilities keep.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private int registrations;

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
        registrations++;
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            capability.register(item.asItem(), provider);
            registrations++;
        }
    }

    // How many providers were registered through this event, counted per block entity type or item.
    public int registrations() {
        return registrations;
    }
}
