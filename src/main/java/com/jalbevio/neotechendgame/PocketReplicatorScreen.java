package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Replicator screen: the matter readout and bar, the fuel slot, one replicate button and the
 * player inventory below them. The server answers a replication on the action bar.
 */
public final class PocketReplicatorScreen extends AbstractContainerScreen<PocketReplicatorMenu> {
    private static final int BAR_X = 8;
    private static final int BAR_Y = 30;
    private static final int BAR_WIDTH = 160;
    private static final int BAR_HEIGHT = 8;

    public PocketReplicatorScreen(PocketReplicatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        // The hotbar row ends at 170 + 18 = 188, plus a 6px bottom margin.
        this.imageHeight = PocketReplicatorMenu.PLAYER_HOTBAR_Y + 24;
        this.inventoryLabelY = PocketReplicatorMenu.PLAYER_INVENTORY_Y - 11;
    }

    @Override
    protected void init() {
        super.init();
        // The button spans the panel between the fuel slot (ending at 61) and the inventory label.
        this.addRenderableWidget(Button.builder(Component.translatable("menu.neotechendgame.pocket_replicator.replicate"),
                button -> this.clickMenuButton(PocketReplicatorMenu.BUTTON_REPLICATE))
                .bounds(this.leftPos + 8, this.topPos + 70, 160, 20)
                .build());
    }

    /**
     * Only the id is sent. The server-side menu replicates and syncs the reduced matter back.
     */
    private void clickMenuButton(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xF00B0C15);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF202333);

        // Bar frame, then the fill. For example, 64,000 of 256,000 fills 40 of the 160px.
        graphics.fill(x + BAR_X - 1, y + BAR_Y - 1, x + BAR_X + BAR_WIDTH + 1, y + BAR_Y + BAR_HEIGHT + 1, 0xFF090A12);
        int fill = (int) Math.min(BAR_WIDTH, (long) BAR_WIDTH * Math.max(0, this.menu.matter()) / PocketReplicatorItem.MATTER_CAPACITY);
        graphics.fill(x + BAR_X, y + BAR_Y, x + BAR_X + fill, y + BAR_Y + BAR_HEIGHT, 0xFFC35CFF);

        // Cell for the fuel slot, with the same -1 border offset as the voider's slots.
        int slotX = x + PocketReplicatorMenu.FUEL_X - 1;
        int slotY = y + PocketReplicatorMenu.FUEL_Y - 1;
        graphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF4A3F65);
        graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF11131E);
        graphics.fill(slotX + 2, slotY + 2, slotX + 16, slotY + 3, 0xFF28DFF5);

        graphics.fill(x + 7, y + PocketReplicatorMenu.PLAYER_INVENTORY_Y - 1, x + this.imageWidth - 7, y + PocketReplicatorMenu.PLAYER_HOTBAR_Y + 17, 0xFF161927);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 8, 0xFFEAFBFF, false);
        // The same key and argument order as the item tooltip: stored matter, then capacity.
        graphics.drawString(this.font, Component.translatable("tooltip.neotechendgame.pocket_replicator.matter",
                EndgameEnergy.format(this.menu.matter()),
                EndgameEnergy.format(PocketReplicatorItem.MATTER_CAPACITY)), 8, 19, 0xFFD7B7FF, false);
        graphics.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, 0xFF94A4C7, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
