// Stand-in for AE2's MEStorage: an ME inventory that takes items in.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;

@FunctionalInterface
public interface MEStorage {
    // Returns how many were (or, simulating, would be) taken.
    long insert(AEItemKey what, long amount, Actionable mode, IActionSource source);
}
