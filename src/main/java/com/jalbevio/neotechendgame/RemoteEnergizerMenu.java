package com.jalbevio.neotechendgame;

import de.ellpeck.actuallyadditions.mod.tile.TileEntityEnergizer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * An Actually Additions energizer opened from afar by the Quantum Tether. Slot 0 is the charge
 * input, 1 the charged output, 2-28 the main inventory and 29-37 the hotbar. The quick-move code
 * depends on this order. The chunk ticket is held until the menu closes.
 */
public final class RemoteEnergizerMenu extends AbstractContainerMenu {
    static final int ENERGIZER_SLOT_X = 76;
    static final int INPUT_Y = 73;
    static final int OUTPUT_Y = 42;
    /**
     * The inventory panel starts at y 93 in the screen, below the energizer panel.
     */
    static final int PLAYER_INVENTORY_Y = 97;
    static final int PLAYER_HOTBAR_Y = 155;
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int PLAYER_START = OUTPUT_SLOT + 1;
    /**
     * Data slots: 0 energy, 1 capacity.
     */
    private static final int DATA_COUNT = 2;

    private final ContainerData data;
    @Nullable private final BlockPos pos;
    @Nullable private final TileEntityEnergizer energizer;
    @Nullable private final QuantumTetherItem.RemoteTicket remoteTicket;

    /**
     * Client-side constructor. The boolean the server writes only marks the opening; the slots
     * are filled by slot sync and the energy by data-slot sync.
     */
    public RemoteEnergizerMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, new ItemStackHandler(2), new SimpleContainerData(DATA_COUNT), null, null, null);
    }

    public RemoteEnergizerMenu(int containerId, Inventory inventory, ServerLevel level, BlockPos pos,
                               TileEntityEnergizer energizer, QuantumTetherItem.RemoteTicket remoteTicket) {
        this(containerId, inventory, energizer.inv, new ContainerData() {
            @Override
            public int get(int index) {
                return index == 0 ? energizer.storage.getEnergyStored() : energizer.storage.getMaxEnergyStored();
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        }, pos, energizer, remoteTicket);
    }

    private RemoteEnergizerMenu(int containerId, Inventory inventory, IItemHandler slots, ContainerData data,
                                @Nullable BlockPos pos, @Nullable TileEntityEnergizer energizer,
                                @Nullable QuantumTetherItem.RemoteTicket remoteTicket) {
        super(NeoTechEndgame.REMOTE_ENERGIZER_MENU.get(), containerId);
        this.data = data;
        this.pos = pos;
        this.energizer = energizer;
        this.remoteTicket = remoteTicket;
        addDataSlots(data);

        addSlot(new SlotItemHandler(slots, INPUT_SLOT, ENERGIZER_SLOT_X, INPUT_Y));
        addSlot(new SlotItemHandler(slots, OUTPUT_SLOT, ENERGIZER_SLOT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    public int energy() {
        return data.get(0);
    }

    public int capacity() {
        return data.get(1);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Energizer slots go back to the player, hotbar end first. Player slots can only move into
        // the charge input.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client has no ticket and leaves the decision to the server: the ticket must still
        // be held and the same energizer still stand at the bound position.
        return remoteTicket == null || remoteTicket.holds(pos, energizer);
    }

    /**
     * The finally block frees the ticket even if the parent's cleanup throws.
     */
    @Override
    public void removed(Player player) {
        try {
            super.removed(player);
        } finally {
            if (remoteTicket != null) {
                remoteTicket.release();
            }
        }
    }
}
