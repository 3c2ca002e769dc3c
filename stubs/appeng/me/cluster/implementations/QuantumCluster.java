// Stand-in for AE2's QuantumCluster: a formed bridge, reached through its centre and its grid node.
package appeng.me.cluster.implementations;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;

public class QuantumCluster implements IActionHost {
    @Nullable
    private final QuantumBridgeBlockEntity center;
    @Nullable
    private final IGridNode node;

    /**
     * Both fixed here; AE2's cluster takes them from its bridge blocks.
     */
    public QuantumCluster(@Nullable QuantumBridgeBlockEntity center, @Nullable IGridNode node) {
        this.center = center;
        this.node = node;
    }

    @Nullable
    public QuantumBridgeBlockEntity getCenter() {
        return center;
    }

    @Override
    @Nullable
    public IGridNode getActionableNode() {
        return node;
    }
}
