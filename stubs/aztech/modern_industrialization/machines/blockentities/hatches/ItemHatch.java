// Stand-in for Modern Industrialization's ItemHatch: a hatch with item slots for its multiblock.
package aztech.modern_industrialization.machines.blockentities.hatches;

import java.util.ArrayList;
import java.util.List;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds one item slot per count in slots, each holding one stack of its item, and no fluid slots;
 * zero or fewer gives none.
 */
public class ItemHatch extends MachineBlockEntity {
    public ItemHatch(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, new MIInventory(itemSlots(slots), List.of()));
    }

    private static List<ConfigurableItemStack> itemSlots(int slots) {
        List<ConfigurableItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < slots; slot++) {
            stacks.add(new ConfigurableItemStack());
        }
        return stacks;
    }
}
