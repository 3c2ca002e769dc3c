// Stand-in for Modern Industrialization's FluidHatch: a hatch with fluid slots for its multiblock.
package aztech.modern_industrialization.machines.blockentities.hatches;

import java.util.ArrayList;
import java.util.List;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds one fluid slot per count in slots, each with capacityPerSlot, and no item slots; zero or
 * fewer slots gives none.
 */
public class FluidHatch extends MachineBlockEntity {
    public FluidHatch(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots, long capacityPerSlot) {
        super(type, pos, state, new MIInventory(List.of(), fluidSlots(slots, capacityPerSlot)));
    }

    private static List<ConfigurableFluidStack> fluidSlots(int slots, long capacity) {
        List<ConfigurableFluidStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < slots; slot++) {
            stacks.add(new ConfigurableFluidStack(capacity));
        }
        return stacks;
    }
}
