/*
 * Client-side screen for the manifold menu that lays out one pair of buttons per stored entry in a
 * two-column grid and sends the chosen index to the server instead of acting locally. The
 * constructor sizes the window from the entries the menu already holds, so init can place every
 * button inside it. An entry button sends a select payload and the red X sends a remove payload,
 * each carrying the menu's hand. renderBg draws the panels, and renderLabels draws the title plus
 * either a prompt or an empty-list message.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class QuantumManifoldScreen extends AbstractContainerScreen<QuantumManifoldMenu> {
    private static final int ENTRY_BUTTON_WIDTH = 82;
    private static final int REMOVE_BUTTON_WIDTH = 18;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Each column spans the entry button, the remove button and 12 pixels of gap, so the second
     * column starts 112 pixels right of the first.
     */
    private static final int COLUMN_STRIDE = ENTRY_BUTTON_WIDTH + REMOVE_BUTTON_WIDTH + 12;

    public QuantumManifoldScreen(QuantumManifoldMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 244;
        // Two entries share a row, so (size + 1) / 2 rounds the row count up, with at least one
        // row so the empty message has room; for example, 5 entries give 3 rows and a height of 82
        // + 72 = 154.
        this.imageHeight = 82 + Math.max(1, (menu.entries().size() + 1) / 2) * 24;
    }

    @Override
    protected void init() {
        super.init();
        List<QuantumManifoldMenu.Entry> entries = this.menu.entries();
        for (int index = 0; index < entries.size(); index++) {
            int column = index % 2;
            int row = index / 2;
            // The click lambdas capture this effectively final copy, since they cannot capture the
            // changing loop variable.
            int selectedIndex = index;
            QuantumManifoldMenu.Entry entry = entries.get(index);
            // Even indices go to the left column and odd ones to the right; index 3 lands in
            // column 1, row 1, at offsets 14 + 112 and 52 + 24.
            this.addRenderableWidget(Button.builder(this.buttonLabel(entry), button -> this.select(selectedIndex))
                    .bounds(this.leftPos + 14 + column * COLUMN_STRIDE, this.topPos + 52 + row * 24, ENTRY_BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build());
            // The remove button sits 2 pixels right of its entry button, on the same row.
            this.addRenderableWidget(Button.builder(Component.literal("X").withStyle(ChatFormatting.RED), button -> this.remove(selectedIndex))
                    .bounds(this.leftPos + 14 + column * COLUMN_STRIDE + ENTRY_BUTTON_WIDTH + 2, this.topPos + 52 + row * 24, REMOVE_BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build());
        }
    }

    private Component buttonLabel(QuantumManifoldMenu.Entry entry) {
        // A blank name falls back to the dimension id, and the text is clipped to 70 pixels to
        // leave margin inside the 82-pixel button.
        String name = entry.name().isBlank() ? entry.dimension().toString() : entry.name();
        return Component.literal(this.font.plainSubstrByWidth(name, ENTRY_BUTTON_WIDTH - 12));
    }

    private void select(int index) {
        // The server resolves the index against the list it reads from the held stack.
        PacketDistributor.SERVER.noArg().send(new QuantumManifoldSelectPayload(this.menu.hand(), index));
    }

    private void remove(int index) {
        PacketDistributor.SERVER.noArg().send(new QuantumManifoldRemovePayload(this.menu.hand(), index));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Three nested fills: the outer frame, a panel inset by 4 pixels, and a darker list area
        // from y 34 that sits behind the buttons.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xF010111B);
        graphics.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xFF202333);
        graphics.fill(this.leftPos + 12, this.topPos + 34, this.leftPos + this.imageWidth - 12, this.topPos + this.imageHeight - 10, 0xFF10131F);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are relative to the container's top-left corner, because renderLabels
        // draws in translated space.
        graphics.drawString(this.font, this.title, 14, 12, 0xFFEAFBFF, false);
        if (this.menu.entries().isEmpty()) {
            graphics.drawWordWrap(this.font, Component.translatable("menu.neotechendgame.quantum_manifold_tether.empty"), 18, 46, this.imageWidth - 36, 0xFF94A4C7);
        } else {
            graphics.drawString(this.font, Component.translatable("menu.neotechendgame.quantum_manifold_tether.select"), 18, 36, 0xFF94A4C7, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first so the container, labels and widgets paint over it, and
        // tooltips are drawn last, on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
