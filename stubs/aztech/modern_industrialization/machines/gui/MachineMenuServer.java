// Stand-in for Modern Industrialization's MachineMenuServer: the server side of a machine screen.
package aztech.modern_industrialization.machines.gui;

import javax.annotation.Nullable;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class MachineMenuServer extends AbstractContainerMenu {
    // The client side gets the same menu without a block entity: it only mirrors what the server syncs.
    public static final MenuType<MachineMenuServer> TYPE = new MenuType<>(
            (containerId, inventory, openingData) -> new MachineMenuServer(containerId, inventory, null, new MachineGuiParameters()));

    @Nullable
    protected final MachineBlockEntity blockEntity;
    protected final MachineGuiParameters guiParams;

    public MachineMenuServer(int containerId, Inventory playerInventory, @Nullable MachineBlockEntity blockEntity, MachineGuiParameters guiParams) {
        super(TYPE, containerId);
        this.blockEntity = blockEntity;
        this.guiParams = guiParams;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity != null && !blockEntity.isRemoved();
    }
}
