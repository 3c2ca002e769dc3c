/*
 * Holds the slotless container behind the wrench settings screen and reads and writes the held
 * wrench's tag through PhaseArrayWrenchItem's static helpers. On the server, openConfigMenu builds
 * it with the real stack. On the client, the buffer constructor reads the hand and takes whatever
 * stack is in that hand. applyConfig, called from the payload handler, writes only while the
 * player still holds the same stack object. stillValid uses the same identity test, so the menu
 * stops being valid once the wrench leaves that hand.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class PhaseArrayWrenchConfigMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    /**
     * The exact stack instance captured at open time; the checks below compare by reference (==),
     * so a copied or replaced stack with equal contents no longer counts as the wrench.
     */
    private final ItemStack wrenchStack;

    public PhaseArrayWrenchConfigMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        // Reads the single hand enum that openConfigMenu writes into the open-menu buffer.
        this(containerId, inventory, buffer.readEnum(InteractionHand.class));
    }

    private PhaseArrayWrenchConfigMenu(int containerId, Inventory inventory, InteractionHand hand) {
        this(containerId, inventory, hand, inventory.player.getItemInHand(hand));
    }

    public PhaseArrayWrenchConfigMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack wrenchStack) {
        super(NeoTechEndgame.PHASE_ARRAY_WRENCH_CONFIG_MENU.get(), containerId);
        this.hand = hand;
        this.wrenchStack = wrenchStack;
    }

    public InteractionHand hand() {
        return hand;
    }

    public String password() {
        return PhaseArrayWrenchItem.configuredPassword(wrenchStack);
    }

    public PhaseArrayStructure.Orientation orientation() {
        return PhaseArrayWrenchItem.patternOrientation(wrenchStack);
    }

    public PhaseArrayWrenchItem.PatternKind patternKind() {
        return PhaseArrayWrenchItem.patternKind(wrenchStack);
    }

    public void applyConfig(Player player, String password, PhaseArrayStructure.Orientation orientation, PhaseArrayWrenchItem.PatternKind patternKind) {
        ItemStack currentStack = player.getItemInHand(hand);
        // Silently ignores the request if the hand now holds a different stack object or something
        // other than a wrench.
        if (currentStack != wrenchStack || !(currentStack.getItem() instanceof PhaseArrayWrenchItem)) {
            return;
        }

        PhaseArrayWrenchItem.applyConfig(currentStack, password, orientation, patternKind);
        // The tag was edited in place on the stack, so the inventory is flagged as changed by
        // hand.
        player.getInventory().setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return !wrenchStack.isEmpty()
            && wrenchStack.getItem() instanceof PhaseArrayWrenchItem
            && player.getItemInHand(hand) == wrenchStack;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking has nothing to move; returning EMPTY ends the
        // quick-move loop at once.
        return ItemStack.EMPTY;
    }
}
