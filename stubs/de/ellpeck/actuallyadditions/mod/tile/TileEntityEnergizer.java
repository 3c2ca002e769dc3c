// Stand-in for Actually Additions' TileEntityEnergizer: an energy store and two slots (charge input, charged output).
package de.ellpeck.actuallyadditions.mod.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

public class TileEntityEnergizer extends BlockEntity {
    public static final int CAPACITY = 50_000;

    public final ItemStackHandler inv = new ItemStackHandler(2);
    // Anything may fill it in one go; it hands energy only to the item it charges.
    public final EnergyStorage storage = new EnergyStorage(CAPACITY, CAPACITY, 0);

    public TileEntityEnergizer(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Component getDisplayName() {
        return Component.translatable("container.actuallyadditions.energizer");
    }
}
