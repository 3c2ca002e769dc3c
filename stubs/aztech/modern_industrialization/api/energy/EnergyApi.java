// Stand-in for Modern Industrialization's EnergyApi: its block and item energy capabilities.
package aztech.modern_industrialization.api.energy;

import dev.technici4n.grandpower.api.ILongEnergyStorage;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * Declares two capability keys in the modern_industrialization namespace: a sided one for blocks
 * and a void-context one for items.
 */
public final class EnergyApi {
    public static final BlockCapability<MIEnergyStorage, Direction> SIDED = BlockCapability.createSided(
            new ResourceLocation("modern_industrialization", "sided_mi_energy_storage"), MIEnergyStorage.class);
    public static final ItemCapability<ILongEnergyStorage, Void> ITEM = ItemCapability.createVoid(
            new ResourceLocation("modern_industrialization", "item_energy_storage"), ILongEnergyStorage.class);

    private EnergyApi() {
    }
}
