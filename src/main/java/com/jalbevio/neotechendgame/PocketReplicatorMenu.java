/*
 * Runs the menu for a hand-held replicator item, with one fuel slot above the player's 27
 * inventory slots and 9 hotbar slots. On the server, fuelFromSlot passes whatever sits in the fuel
 * slot to PocketReplicatorItem.fuelFromContainer and puts back the container it returns. It runs
 * when the fuel container changes, when slots change, after a shift-click and before each
 * broadcast. The stack's matter is shown through a single ContainerData value that the server
 * reads from and writes to the held stack. The client keeps a plain copy of that value, filled in
 * by data-slot sync. Button 0 asks the item to replicate.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PocketReplicatorMenu extends AbstractContainerMenu {
    /**
     * Button id that clickMenuButton accepts to trigger replication.
     */
    static final int BUTTON_REPLICATE = 0;
    static final int FUEL_X = 80;
    static final int FUEL_Y = 43;
    static final int PLAYER_INVENTORY_Y = 112;
    static final int PLAYER_HOTBAR_Y = 170;
    private static final int FUEL_SLOT = 0;
    /**
     * Menu index 1 is the first player slot: main inventory rows are menu indices 1 to 27 and the
     * hotbar is 28 to 36.
     */
    private static final int PLAYER_START = FUEL_SLOT + 1;

    private final Inventory inventory;
    private final InteractionHand hand;
    private final ItemStack replicatorStack;
    /**
     * Overriding setChanged starts fuel intake as soon as something lands in the slot, without
     * waiting for the next broadcast.
     */
    private final SimpleContainer fuel = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            fuelFromSlot();
        }
    };
    private final ContainerData data;
    /**
     * Guards against re-entry: fuelFromSlot calls fuel.setItem, which fires setChanged and would
     * call fuelFromSlot again.
     */
    private boolean processingFuel;

    /**
     * Client-side constructor: it reads the hand the server wrote and takes that hand's local
     * stack, so matter here comes only from the synced SimpleContainerData.
     */
    public PocketReplicatorMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.readEnum(InteractionHand.class));
    }

    private PocketReplicatorMenu(int containerId, Inventory inventory, InteractionHand hand) {
        this(containerId, inventory, hand, inventory.player.getItemInHand(hand), new SimpleContainerData(1));
    }

    /**
     * Server-side constructor: the anonymous ContainerData ignores the index and reads and writes
     * matter directly on the held stack, so sync always reflects the item.
     */
    public PocketReplicatorMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack replicatorStack) {
        this(containerId, inventory, hand, replicatorStack, new ContainerData() {
            @Override
            public int get(int index) {
                return PocketReplicatorItem.getMatter(replicatorStack);
            }

            @Override
            public void set(int index, int value) {
                PocketReplicatorItem.setMatter(replicatorStack, value);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    private PocketReplicatorMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack replicatorStack, ContainerData data) {
        super(NeoTechEndgame.POCKET_REPLICATOR_MENU.get(), containerId);
        this.inventory = inventory;
        this.hand = hand;
        this.replicatorStack = replicatorStack;
        this.data = data;
        this.addDataSlots(data);

        this.addSlot(new FuelSlot(this.fuel, FUEL_SLOT, FUEL_X, FUEL_Y));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; for example row 2, column 8 maps to
                // index 35, drawn at x 152, y 148.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            // Inventory indices 0 to 8 are the hotbar.
            this.addSlot(new Slot(inventory, column, 8 + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    int matter() {
        return this.data.get(0);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        fuelFromSlot();
    }

    /**
     * Fuel is processed before super so that the matter it adds goes out in the same sync.
     */
    @Override
    public void broadcastChanges() {
        fuelFromSlot();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The pattern match also binds the item; if the held stack is not a replicator, the button
        // is ignored and false is returned.
        if (id == BUTTON_REPLICATE && this.replicatorStack.getItem() instanceof PocketReplicatorItem replicator) {
            replicator.replicate(this.replicatorStack, player);
            broadcastChanges();
            return true;
        }

        return false;
    }

    /**
     * On shift-click, the fuel slot empties into the player slots, searched from the end so the
     * hotbar fills first. Any player slot moves only into the fuel slot, where moveItemStackTo
     * honours FuelSlot's mayPlace check and its limit of one.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        // The copy is returned so vanilla repeats the quick move, while returning EMPTY when
        // nothing moved stops the repeat.
        ItemStack original = stack.copy();

        if (index == FUEL_SLOT) {
            if (!this.moveItemStackTo(stack, PLAYER_START, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, FUEL_SLOT, FUEL_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        fuelFromSlot();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid only while the very same stack instance is still in the opening
        // hand, so swapping or using up the item closes it.
        return !this.replicatorStack.isEmpty()
                && this.replicatorStack.getItem() instanceof PocketReplicatorItem
                && player.getItemInHand(this.hand) == this.replicatorStack;
    }

    @Override
    public void removed(Player player) {
        // The fuel container is not stored anywhere, so anything left in it goes back to the
        // player.
        this.clearContainer(player, this.fuel);
        super.removed(player);
    }

    private void fuelFromSlot() {
        // The client never loads fuel; only the server changes matter.
        if (this.processingFuel || this.inventory.player.level().isClientSide) {
            return;
        }

        ItemStack container = this.fuel.getItem(FUEL_SLOT);
        if (container.isEmpty()) {
            return;
        }

        this.processingFuel = true;
        try {
            PocketReplicatorItem.FuelResult result = PocketReplicatorItem.fuelFromContainer(this.replicatorStack, container);
            // The slot is replaced only when matter was loaded, so a container that yields nothing
            // stays as it is.
            if (result.loaded() > 0) {
                this.fuel.setItem(FUEL_SLOT, result.container());
            }
        } finally {
            this.processingFuel = false;
        }
    }

    /**
     * Accepts only fuel containers, one at a time.
     */
    private static final class FuelSlot extends Slot {
        private FuelSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return PocketReplicatorItem.isFuelContainer(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }
}
