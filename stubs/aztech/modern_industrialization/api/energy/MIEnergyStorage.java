// Stand-in for Modern Industrialization's MIEnergyStorage: a long energy storage that cables of some tiers may connect to.
package aztech.modern_industrialization.api.energy;

import dev.technici4n.grandpower.api.ILongEnergyStorage;

public interface MIEnergyStorage extends ILongEnergyStorage {
    boolean canConnect(CableTier tier);
}
