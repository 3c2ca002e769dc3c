// Stand-in for Modern Industrialization's EnergyHatch: a hatch holding an EU buffer for its multiblock.
package aztech.modern_industrialization.machines.blockentities.hatches;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.components.EnergyComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no slots, only an EnergyComponent of the given capacity that starts empty.
 */
public class EnergyHatch extends MachineBlockEntity {
    private final EnergyComponent energy;

    public EnergyHatch(BlockEntityType<?> type, BlockPos pos, BlockState state, long capacity) {
        super(type, pos, state, MIInventory.EMPTY);
        this.energy = new EnergyComponent(capacity);
    }

    public EnergyComponent getEnergyComponent() {
        return energy;
    }
}
