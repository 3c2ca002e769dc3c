// Stand-in for AE2's QuantumBridgeBlockEntity: the centre of a quantum bridge, tuned to a frequency.
package appeng.blockentity.qnb;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class QuantumBridgeBlockEntity {
    private static final ResourceLocation SINGULARITY = new ResourceLocation("ae2", "quantum_entangled_singularity");

    private final long frequency;
    private final boolean formed;

    /**
     * Fixed here; AE2's bridge gets frequency from its singularity, formed state from its
     * multiblock.
     */
    public QuantumBridgeBlockEntity(long frequency, boolean formed) {
        this.frequency = frequency;
        this.formed = formed;
    }

    public static boolean isValidEntangledSingularity(ItemStack stack) {
        return !stack.isEmpty() && SINGULARITY.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public boolean isFormed() {
        return formed;
    }

    public long getQEFrequency() {
        return frequency;
    }
}
