// Stand-in for Modern Industrialization's MachineBlockEntity: a machine with an MI inventory and a screen.
package aztech.modern_industrialization.machines;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps the inventory given at construction and takes its display name from its block's name.
 */
public class MachineBlockEntity extends BlockEntity {
    public final MachineGuiParameters guiParams = new MachineGuiParameters();
    private final MIInventory inventory;

    public MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MIInventory inventory) {
        super(type, pos, state);
        this.inventory = inventory;
    }

    public MIInventory getInventory() {
        return inventory;
    }

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    // The client finds the machine again by its position.
    public void writeScreenOpeningData(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(getBlockPos());
    }
}
