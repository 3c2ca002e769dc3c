/*
 * A client screen for ItemTargetingMenu that draws a panel with three target-group toggle buttons
 * and, when the synced data shows one, a visual toggle button. A click never changes state
 * locally: it sends the button id to the server through the game mode, and the server runs the
 * menu's clickMenuButton. Button labels are rebuilt every frame from the menu's synced data, so a
 * checkbox flips only after the server's value arrives.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ItemTargetingScreen extends AbstractContainerScreen<ItemTargetingMenu> {
	private Button enemyTargetButton;
	private Button playerTargetButton;
	private Button friendlyTargetButton;
	private Button visualButton;

	public ItemTargetingScreen(ItemTargetingMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// The panel size is used by super.init to centre the panel and set leftPos and topPos.
		this.imageWidth = 214;
		this.imageHeight = 154;
	}

	@Override
	protected void init() {
		super.init();

		// The buttons sit 24 pixels apart at y 44, 68 and 92. Each is 178 wide with an 18-pixel
		// margin on each side (18 + 178 + 18 = 214).
		this.enemyTargetButton = this.addRenderableWidget(
				Button.builder(
						targetLabel("menu.neotechendgame.phase_array.target.enemies", this.menu.targetsEnemyMobs()),
						button -> this.clickMenuButton(ItemTargetingMenu.BUTTON_TARGET_ENEMIES)
				).bounds(this.leftPos + 18, this.topPos + 44, 178, 20).build()
		);

		this.playerTargetButton = this.addRenderableWidget(
				Button.builder(
						targetLabel("menu.neotechendgame.phase_array.target.players", this.menu.targetsPlayers()),
						button -> this.clickMenuButton(ItemTargetingMenu.BUTTON_TARGET_PLAYERS)
				).bounds(this.leftPos + 18, this.topPos + 68, 178, 20).build()
		);

		this.friendlyTargetButton = this.addRenderableWidget(
				Button.builder(
						targetLabel("menu.neotechendgame.phase_array.target.friendly", this.menu.targetsFriendlyMobs()),
						button -> this.clickMenuButton(ItemTargetingMenu.BUTTON_TARGET_FRIENDLY)
				).bounds(this.leftPos + 18, this.topPos + 92, 178, 20).build()
		);

		// This is decided once, at init, from synced index 1. When there is no toggle,
		// visualButton stays null, which is why render checks it.
		if (this.menu.hasVisualToggle()) {
			this.visualButton = this.addRenderableWidget(
					Button.builder(visualLabel(), button -> this.clickMenuButton(ItemTargetingMenu.BUTTON_VISUALS))
							.bounds(this.leftPos + 18, this.topPos + 120, 178, 20)
							.build()
			);
		}
	}

	private void clickMenuButton(int id) {
		// Both can be null, and in that case the click is dropped.
		if (this.minecraft != null && this.minecraft.gameMode != null) {
			// Only the id is sent. The label changes when the server's updated data syncs back.
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xF010111B);
		graphics.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xFF202333);
		// This inner area spans y 33 to 114, behind the target buttons, the last of which ends at
		// 92 + 20 = 112.
		graphics.fill(this.leftPos + 14, this.topPos + 33, this.leftPos + this.imageWidth - 14, this.topPos + 114, 0xFF10131F);

		if (this.menu.hasVisualToggle()) {
			// This second area spans y 116 to 144 and frames the visual button at 120 to 140.
			graphics.fill(this.leftPos + 14, this.topPos + 116, this.leftPos + this.imageWidth - 14, this.topPos + 144, 0xFF10131F);
		}
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Coordinates here are relative to the panel's corner, not the window.
		graphics.drawString(this.font, this.title, 14, 12, 0xFFEAFBFF, false);
		graphics.drawString(this.font, Component.translatable("menu.neotechendgame.item_targeting.targets"), 18, 32, 0xFF94A4C7, false);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.renderBackground(graphics, mouseX, mouseY, partialTick);
		// Refreshing the labels each frame picks up data-slot changes without any callback.
		this.enemyTargetButton.setMessage(targetLabel("menu.neotechendgame.phase_array.target.enemies", this.menu.targetsEnemyMobs()));
		this.playerTargetButton.setMessage(targetLabel("menu.neotechendgame.phase_array.target.players", this.menu.targetsPlayers()));
		this.friendlyTargetButton.setMessage(targetLabel("menu.neotechendgame.phase_array.target.friendly", this.menu.targetsFriendlyMobs()));
		if (this.visualButton != null) {
			this.visualButton.setMessage(visualLabel());
		}
		super.render(graphics, mouseX, mouseY, partialTick);
		this.renderTooltip(graphics, mouseX, mouseY);
	}

	private Component targetLabel(String translationKey, boolean enabled) {
		// Shows "[x] " before the translated name when the group is enabled, and "[ ] " otherwise.
		return Component.literal(enabled ? "[x] " : "[ ] ").append(Component.translatable(translationKey));
	}

	private Component visualLabel() {
		return Component.literal(this.menu.visualsEnabled() ? "[x] " : "[ ] ")
				.append(Component.translatable("menu.neotechendgame.item_targeting.visuals"));
	}
}
