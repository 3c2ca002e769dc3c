/*
 * Client screen for RemoteEnergizerMenu, built from Actually Additions GUI textures. renderBg
 * draws the energizer panel over the inventory strip, then a vertical energy gauge tinted with a
 * colour that cycles over game time. render adds the usual slot tooltips and, while the mouse is
 * over the gauge, an energy/capacity tooltip. The menu's energy() and capacity() values drive both
 * the gauge and the tooltip.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.systems.RenderSystem;

import de.ellpeck.actuallyadditions.mod.util.AssetUtil;

import java.text.NumberFormat;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class RemoteEnergizerScreen extends AbstractContainerScreen<RemoteEnergizerMenu> {
	private static final ResourceLocation ENERGIZER_TEXTURE = new ResourceLocation("actuallyadditions", "textures/gui/gui_energizer.png");
	private static final ResourceLocation INVENTORY_TEXTURE = new ResourceLocation("actuallyadditions", "textures/gui/gui_inventory.png");
	private static final int ENERGY_X = 56;
	private static final int ENERGY_Y = 5;
	private static final int ENERGY_WIDTH = 18;
	private static final int ENERGY_HEIGHT = 85;

	public RemoteEnergizerScreen(RemoteEnergizerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// 179 pixels of height is the 93-pixel energizer panel plus the 86-pixel inventory strip
		// drawn under it.
		this.imageWidth = 176;
		this.imageHeight = 179;
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.blit(INVENTORY_TEXTURE, leftPos, topPos + 93, 0, 0, 176, 86);
		graphics.blit(ENERGIZER_TEXTURE, leftPos, topPos, 0, 0, 176, 93);
		// Draws the empty gauge frame; the fill is drawn inside it with a one-pixel border.
		graphics.blit(INVENTORY_TEXTURE, leftPos + ENERGY_X, topPos + ENERGY_Y, 18, 171, ENERGY_WIDTH, ENERGY_HEIGHT);

		// The fill height is scaled to the 83 inner pixels. For example, energy 500 of capacity
		// 1000 gives floor(500*83/1000) = 41 pixels. When capacity is 0, energy 0 yields NaN,
		// which casts to 0 and draws no fill, while positive energy yields Infinity, which is
		// clamped to 83.
		int fill = Math.min(ENERGY_HEIGHT - 2, (int) Math.floor(menu.energy() * (ENERGY_HEIGHT - 2.0) / menu.capacity()));
		if (fill <= 0 || minecraft == null || minecraft.level == null) {
			return;
		}
		// The tint cycles through the colour wheel once every 256 game ticks.
		float[] color = AssetUtil.getWheelColor(minecraft.level.getGameTime() % 256L);
		RenderSystem.setShaderColor(color[0] / 255.0F, color[1] / 255.0F, color[2] / 255.0F, 1.0F);
		// The fill grows upward from the gauge's bottom edge. With fill 41, its top sits at
		// ENERGY_Y + 85 - 1 - 41 = 48 pixels below topPos.
		graphics.blit(INVENTORY_TEXTURE, leftPos + ENERGY_X + 1, topPos + ENERGY_Y + ENERGY_HEIGHT - 1 - fill, 36, 172, ENERGY_WIDTH - 2, fill);
		// The shader colour is reset so that anything drawn later is not tinted.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
		if (isOverEnergy(mouseX, mouseY)) {
			NumberFormat numbers = NumberFormat.getInstance();
			graphics.renderComponentTooltip(
					font,
					List.of(
							Component.translatable(
									"misc.actuallyadditions.power_long",
									numbers.format(menu.energy()),
									numbers.format(menu.capacity())
							)
					),
					mouseX,
					mouseY
			);
		}
	}

	/**
	 * The bounds are half-open and match the 18x85 gauge frame.
	 */
	private boolean isOverEnergy(int mouseX, int mouseY) {
		return mouseX >= leftPos + ENERGY_X
				&& mouseX < leftPos + ENERGY_X + ENERGY_WIDTH
				&& mouseY >= topPos + ENERGY_Y
				&& mouseY < topPos + ENERGY_Y + ENERGY_HEIGHT;
	}
}
