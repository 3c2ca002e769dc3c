/*
 * Client screen for the portable item voider menu. It paints a flat-coloured panel with a filter
 * grid, an optional ME link slot, a button strip and the player inventory area, then lays toggle
 * buttons over it. The buttons only send a numbered click for the open container, and render
 * rebuilds their labels from the menu's state every frame.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class PortableItemVoiderScreen extends AbstractContainerScreen<PortableItemVoiderMenu> {
    private Button voidAllButton;
    private Button miningButton;

    public PortableItemVoiderScreen(PortableItemVoiderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // AbstractContainerScreen.init centres the panel using this size to get leftPos and
        // topPos, so these values must be set before init runs. The inventory label at 219 sits
        // just below the button strip, which is drawn from 194 to 219.
        this.imageWidth = 176;
        this.imageHeight = 313;
        this.inventoryLabelY = 219;
    }

    @Override
    protected void init() {
        super.init();
        // The buttons are 18 high, so they span 198 to 216, inside the strip that renderBg paints.
        int buttonY = this.topPos + 198;
        // With the mining toggle, the row splits in two: void-all covers x 8 to 86 and mining
        // covers 90 to 168. Without it, void-all alone spans 8 to 168.
        int voidAllWidth = this.menu.supportsMiningToggle() ? 78 : 160;
        this.voidAllButton = this.addRenderableWidget(Button.builder(toggleLabel(
                        "menu.neotechendgame.portable_item_voider.void_all",
                        this.menu.voidAllEnabled()),
                button -> this.clickMenuButton(PortableItemVoiderMenu.BUTTON_VOID_ALL))
                .bounds(this.leftPos + 8, buttonY, voidAllWidth, 18)
                .build());

        if (this.menu.supportsMiningToggle()) {
            this.miningButton = this.addRenderableWidget(Button.builder(toggleLabel(
                            "menu.neotechendgame.portable_item_voider.mining",
                            this.menu.miningEnabled()),
                    button -> this.clickMenuButton(PortableItemVoiderMenu.BUTTON_MINING))
                    .bounds(this.leftPos + 90, buttonY, 78, 18)
                    .build());
        }
    }

    /**
     * Nothing changes locally here; the label follows menu state in render. The click is skipped
     * when no game mode is available.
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
        // The backing is 144 = 8 cells × 18px per side. It starts 1px before FILTER_X/FILTER_Y so
        // each 16px item sits centred in its 18px cell.
        graphics.fill(x + PortableItemVoiderMenu.FILTER_X - 1, y + PortableItemVoiderMenu.FILTER_Y - 1, x + PortableItemVoiderMenu.FILTER_X - 1 + 144, y + PortableItemVoiderMenu.FILTER_Y - 1 + 144, 0xFF090A12);

        int slotBackground = 0xFF35394B;
        int slotInner = 0xFF11131E;
        // 8x8 grid of 18px cells
        for (int slot = 0; slot < PortableItemVoiderItem.FILTER_SLOTS; ++slot) {
            // Slots fill row by row. For example, with 8 columns, slot 9 is column 1, row 1, drawn
            // 18px right and 18px down.
            int column = slot % PortableItemVoiderMenu.FILTER_COLUMNS;
            int row = slot / PortableItemVoiderMenu.FILTER_COLUMNS;
            int slotX = x + PortableItemVoiderMenu.FILTER_X - 1 + column * 18;
            int slotY = y + PortableItemVoiderMenu.FILTER_Y - 1 + row * 18;
            graphics.fill(slotX, slotY, slotX + 18, slotY + 18, slotBackground);
            graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, slotInner);
            graphics.fill(slotX + 2, slotY + 2, slotX + 16, slotY + 3, 0xFF28DFF5);
            graphics.fill(slotX + 2, slotY + 15, slotX + 16, slotY + 16, 0xFFC35CFF);
        }

        if (this.menu.supportsMeLink()) {
            int slotX = x + PortableItemVoiderMenu.ME_LINK_X - 1;
            int slotY = y + PortableItemVoiderMenu.ME_LINK_Y - 1;
            graphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF4A3F65);
            graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, slotInner);
            graphics.fill(slotX + 2, slotY + 2, slotX + 16, slotY + 3, 0xFFC35CFF);
        }

        // This is the strip behind the toggle buttons, then the area behind the player inventory
        // down to the bottom of the hotbar row.
        graphics.fill(x + 7, y + 194, x + this.imageWidth - 7, y + 219, 0xFF10131F);
        graphics.fill(x + 7, y + PortableItemVoiderMenu.PLAYER_INVENTORY_Y - 1, x + this.imageWidth - 7, y + PortableItemVoiderMenu.PLAYER_HOTBAR_Y + 18, 0xFF161927);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel corner. The ME link caption is drawn only
        // when its slot is.
        graphics.drawString(this.font, this.title, 8, 8, 0xFFEAFBFF, false);
        graphics.drawString(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, 0xFF94A4C7, false);
        if (this.menu.supportsMeLink()) {
            graphics.drawString(this.font,
                    Component.translatable("menu.neotechendgame.portable_item_voider.me_link"),
                    8, 178, 0xFFA8E9FF, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The labels are rebuilt each frame so the check mark tracks the menu's current state.
        // miningButton stays null when the mining toggle is unsupported.
        this.voidAllButton.setMessage(toggleLabel("menu.neotechendgame.portable_item_voider.void_all", this.menu.voidAllEnabled()));
        if (this.miningButton != null) {
            this.miningButton.setMessage(toggleLabel("menu.neotechendgame.portable_item_voider.mining", this.menu.miningEnabled()));
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Prefixes the translated text with a check box; for example, enabled true gives "[x] "
     * followed by the text.
     */
    private Component toggleLabel(String translationKey, boolean enabled) {
        return Component.literal(enabled ? "[x] " : "[ ] ")
                .append(Component.translatable(translationKey));
    }
}
