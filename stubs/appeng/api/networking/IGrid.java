// Stand-in for AE2's IGrid: an ME network.
package appeng.api.networking;

import appeng.api.networking.storage.IStorageService;

@FunctionalInterface
public interface IGrid {
    IStorageService getStorageService();
}
