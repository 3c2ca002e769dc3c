// Stand-in for AE2's IActionHost: something that acts on a grid through its node.
package appeng.api.networking.security;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
