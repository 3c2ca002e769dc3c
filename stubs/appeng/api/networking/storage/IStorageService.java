// Stand-in for AE2's IStorageService: the grid's storage.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

@FunctionalInterface
public interface IStorageService {
    MEStorage getInventory();
}
