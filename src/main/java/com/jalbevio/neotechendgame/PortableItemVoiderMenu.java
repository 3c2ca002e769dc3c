/*
 * Runs the editing menu for a voider or wand, with 64 ghost filter slots in an 8 by 8 grid, one
 * link slot for an entangled singularity (wand only) and the player inventory. Filter slots never
 * hold real items: clicks on them are intercepted to store a one-count copy of the carried stack
 * or to clear the slot, and shift-clicking from the inventory copies into the first empty filter.
 * Every filter edit rewrites all 64 entries on the held stack, and the link slot is written back
 * to the wand on change, on each broadcast and on close. Two data values carry the void-all and
 * mining flags: the server reads them live from the stack, while the client starts from the
 * opening buffer and then receives sync. Menu buttons toggle these flags.
 */
package com.jalbevio.neotechendgame;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PortableItemVoiderMenu extends AbstractContainerMenu {
    public static final int BUTTON_VOID_ALL = 0;
    public static final int BUTTON_MINING = 1;
    /**
     * Data indices 0 and 1 double as the button ids BUTTON_VOID_ALL and BUTTON_MINING.
     */
    private static final int DATA_COUNT = 2;

    static final int FILTER_COLUMNS = 8;
    static final int FILTER_ROWS = 8;
    static final int FILTER_X = 17;
    static final int FILTER_Y = 21;
    static final int ME_LINK_X = 143;
    static final int ME_LINK_Y = 173;
    static final int PLAYER_INVENTORY_Y = 228;
    static final int PLAYER_HOTBAR_Y = 286;

    private static final int FILTER_START = 0;
    private static final int FILTER_END = FILTER_START + PortableItemVoiderItem.FILTER_SLOTS;
    private static final int ME_LINK_SLOT = FILTER_END;
    /**
     * Menu indices: filters 0 to 63, link 64, main inventory 65 to 91, hotbar 92 to 100.
     */
    private static final int PLAYER_START = ME_LINK_SLOT + 1;

    private final Inventory inventory;
    private final InteractionHand hand;
    private final ItemStack voiderStack;
    private final ContainerData data;
    private final SimpleContainer filters = new SimpleContainer(PortableItemVoiderItem.FILTER_SLOTS);
    /**
     * Writes the link back on every change, except while the constructor fills the slot, so the
     * value just read is not written straight back.
     */
    private final SimpleContainer meLink = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!PortableItemVoiderMenu.this.loading) {
                PortableItemVoiderMenu.this.saveMeLink();
            }
        }
    };
    private final boolean supportsMeLink;
    private boolean loading;

    /**
     * Client-side constructor, built from the data that writeOpeningData sent.
     */
    public PortableItemVoiderMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, readOpeningData(buffer));
    }

    private PortableItemVoiderMenu(int containerId, Inventory inventory, OpeningData openingData) {
        this(containerId, inventory, openingData.hand(), inventory.player.getItemInHand(openingData.hand()), openingData.data());
    }

    /**
     * The write order must match readOpeningData: hand, void-all as 1 or 0, then mining as 1 or 0,
     * or -1 when the stack is not a wand.
     */
    static void writeOpeningData(FriendlyByteBuf buffer, InteractionHand hand, ItemStack stack) {
        buffer.writeEnum(hand);
        buffer.writeInt(PortableItemVoiderItem.isVoidAllEnabled(stack) ? 1 : 0);
        buffer.writeInt(stack.getItem() instanceof NeutronStarWandItem
                ? (NeutronStarWandItem.isMiningEnabled(stack) ? 1 : 0)
                : -1);
    }

    private static OpeningData readOpeningData(FriendlyByteBuf buffer) {
        InteractionHand hand = buffer.readEnum(InteractionHand.class);
        SimpleContainerData data = new SimpleContainerData(DATA_COUNT);
        data.set(BUTTON_VOID_ALL, buffer.readInt());
        data.set(BUTTON_MINING, buffer.readInt());
        return new OpeningData(hand, data);
    }

    public PortableItemVoiderMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack voiderStack) {
        this(containerId, inventory, hand, voiderStack, new StackData(voiderStack));
    }

    private PortableItemVoiderMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack voiderStack, ContainerData data) {
        super(NeoTechEndgame.PORTABLE_ITEM_VOIDER_MENU.get(), containerId);
        this.inventory = inventory;
        this.hand = hand;
        this.voiderStack = voiderStack;
        this.data = data;
        // Only a wand gets the link slot; the client decides this from its own copy of the held
        // stack.
        this.supportsMeLink = voiderStack.getItem() instanceof NeutronStarWandItem;

        this.loading = true;
        this.loadFilters();
        this.meLink.setItem(0, NeutronStarWandItem.getEntangledSingularity(voiderStack));
        this.loading = false;

        for (int slot = 0; slot < PortableItemVoiderItem.FILTER_SLOTS; slot++) {
            int column = slot % FILTER_COLUMNS;
            int row = slot / FILTER_COLUMNS;
            // Slots fill row by row; for example, slot 10 is column 2, row 1, drawn at x 53, y 39.
            this.addSlot(new FilterSlot(this.filters, slot, FILTER_X + column * 18, FILTER_Y + row * 18));
        }

        // Without link support, the slot is moved off-screen and refuses items but still exists,
        // so menu indices stay the same for both item kinds.
        this.addSlot(new MeLinkSlot(this.meLink, 0, this.supportsMeLink ? ME_LINK_X : -1000,
                this.supportsMeLink ? ME_LINK_Y : -1000, this.supportsMeLink));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, PLAYER_HOTBAR_Y));
        }

        this.addDataSlots(data);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any click type on a filter slot bypasses vanilla handling: the slot becomes a one-count
        // copy of the carried stack, or empty when nothing is carried, and the carried stack
        // itself is left unchanged.
        if (slotId >= FILTER_START && slotId < FILTER_END) {
            ItemStack carried = this.getCarried();
            if (carried.isEmpty()) {
                this.filters.setItem(slotId, ItemStack.EMPTY);
            } else {
                ItemStack copy = carried.copy();
                copy.setCount(1);
                this.filters.setItem(slotId, copy);
            }

            this.saveFilters();
            this.broadcastChanges();
            return;
        }

        super.clicked(slotId, button, clickType, player);
        // After vanilla handles a click on the link slot, the result is stored on the wand and
        // synced.
        if (slotId == ME_LINK_SLOT) {
            this.saveMeLink();
            this.broadcastChanges();
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (!this.loading && container == this.meLink) {
            this.saveMeLink();
        }
    }

    @Override
    public void broadcastChanges() {
        // Saving before super keeps the wand's NBT up to date with the link slot on every
        // broadcast.
        this.saveMeLink();
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking the link slot sends its item to the player slots, searched from the end
        // so the hotbar fills first.
        if (index == ME_LINK_SLOT) {
            Slot slot = this.slots.get(index);
            if (!slot.hasItem()) {
                return ItemStack.EMPTY;
            }

            ItemStack stack = slot.getItem();
            ItemStack original = stack.copy();
            if (!this.moveItemStackTo(stack, PLAYER_START, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }

            slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
            slot.setChanged();
            return original;
        }

        // Shift-clicks on filter slots do nothing.
        if (index < PLAYER_START || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // On a wand, a valid singularity goes into an empty link slot first. If that is not
        // possible, the item falls through to become a filter. Returning EMPTY after the move
        // stops the shift-click repeat, so the rest of the stack does not become a filter.
        if (this.supportsMeLink && this.meLink.getItem(0).isEmpty()
                && QuantumBridgeBlockEntity.isValidEntangledSingularity(stack)) {
            if (this.moveItemStackTo(stack, ME_LINK_SLOT, ME_LINK_SLOT + 1, false)) {
                slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
                slot.setChanged();
                return ItemStack.EMPTY;
            }
        }

        // Only a copy is recorded and the player's stack stays where it is; when all 64 filters
        // are full, nothing happens. Returning EMPTY stops vanilla from repeating the quick move.
        this.setFirstOpenFilter(stack);
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid only while the same stack instance remains in the opening hand.
        return !this.voiderStack.isEmpty()
                && PortableItemVoiderItem.isFilterCarrier(this.voiderStack)
                && player.getItemInHand(this.hand) == this.voiderStack;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The held stack is checked again before toggling, so a swapped item is never changed.
        ItemStack currentStack = player.getItemInHand(this.hand);
        if (currentStack != this.voiderStack || !PortableItemVoiderItem.isFilterCarrier(currentStack)) {
            return false;
        }

        if (id == BUTTON_VOID_ALL) {
            PortableItemVoiderItem.setVoidAllEnabled(currentStack, !PortableItemVoiderItem.isVoidAllEnabled(currentStack));
            this.inventory.setChanged();
            this.broadcastChanges();
            return true;
        }

        // The mining toggle applies only to a wand.
        if (id == BUTTON_MINING && currentStack.getItem() instanceof NeutronStarWandItem) {
            NeutronStarWandItem.setMiningEnabled(currentStack, !NeutronStarWandItem.isMiningEnabled(currentStack));
            this.inventory.setChanged();
            this.broadcastChanges();
            return true;
        }

        return false;
    }

    @Override
    public void removed(Player player) {
        // A final save on close; the link item is not given back and stays stored on the wand.
        this.saveFilters();
        this.saveMeLink();
        super.removed(player);
    }

    boolean supportsMeLink() {
        return this.supportsMeLink;
    }

    boolean supportsMiningToggle() {
        // Non-wands report -1 for this value, so a value of 0 or more means the toggle applies.
        return this.data.get(BUTTON_MINING) >= 0;
    }

    boolean voidAllEnabled() {
        return this.data.get(BUTTON_VOID_ALL) > 0;
    }

    boolean miningEnabled() {
        return this.data.get(BUTTON_MINING) > 0;
    }

    private void setFirstOpenFilter(ItemStack stack) {
        for (int slot = 0; slot < PortableItemVoiderItem.FILTER_SLOTS; slot++) {
            if (this.filters.getItem(slot).isEmpty()) {
                ItemStack copy = stack.copy();
                copy.setCount(1);
                this.filters.setItem(slot, copy);
                this.saveFilters();
                this.broadcastChanges();
                return;
            }
        }
    }

    /**
     * Reading by index keeps each filter in the position it was saved in, gaps included.
     */
    private void loadFilters() {
        for (int slot = 0; slot < PortableItemVoiderItem.FILTER_SLOTS; slot++) {
            this.filters.setItem(slot, PortableItemVoiderItem.getFilter(this.voiderStack, slot));
        }
    }

    /**
     * All 64 slots are copied, empty ones included, so setFilters stores them by position.
     */
    private void saveFilters() {
        List<ItemStack> saved = new ArrayList<>();
        for (int slot = 0; slot < PortableItemVoiderItem.FILTER_SLOTS; slot++) {
            saved.add(this.filters.getItem(slot).copy());
        }

        PortableItemVoiderItem.setFilters(this.voiderStack, saved);

        this.inventory.setChanged();
    }

    /**
     * Does nothing for a non-wand, which has no link slot to persist.
     */
    private void saveMeLink() {
        if (!this.supportsMeLink) {
            return;
        }

        NeutronStarWandItem.setEntangledSingularity(this.voiderStack, this.meLink.getItem(0));

        this.inventory.setChanged();
    }

    /**
     * Vanilla placement and pickup are refused, so only the clicked override changes these slots.
     */
    private static final class FilterSlot extends Slot {
        private FilterSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Takes one valid entangled singularity, and only when the link slot is enabled.
     */
    private static final class MeLinkSlot extends Slot {
        private final boolean enabled;

        private MeLinkSlot(Container container, int slot, int x, int y, boolean enabled) {
            super(container, slot, x, y);
            this.enabled = enabled;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return this.enabled && QuantumBridgeBlockEntity.isValidEntangledSingularity(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    /**
     * Server-side live view of the stack's flags: get derives each value from the stack every
     * time, and set does nothing.
     */
    private static final class StackData implements ContainerData {
        private final ItemStack stack;

        private StackData(ItemStack stack) {
            this.stack = stack;
        }

        @Override
        public int get(int index) {
            return switch (index) {
                case BUTTON_VOID_ALL -> PortableItemVoiderItem.isVoidAllEnabled(this.stack) ? 1 : 0;
                case BUTTON_MINING -> this.stack.getItem() instanceof NeutronStarWandItem
                        ? (NeutronStarWandItem.isMiningEnabled(this.stack) ? 1 : 0)
                        : -1;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }

    /**
     * Carries the hand and the client-side data between the chained constructors.
     */
    private record OpeningData(InteractionHand hand, ContainerData data) {
    }
}
