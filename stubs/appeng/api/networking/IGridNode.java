// Stand-in for AE2's IGridNode: a node, on a grid once connected.
package appeng.api.networking;

import javax.annotation.Nullable;

@FunctionalInterface
public interface IGridNode {
    @Nullable
    IGrid getGrid();
}
