/*
 * Shows the phase array controller's menu: a dark panel with formed state, stored power, capacity,
 * shot cost and an energy bar, plus five buttons for fire mode, power and three target groups. A
 * click only sends its button id to the server through the container button-click call, so the
 * screen changes no state itself. Every frame the button labels are rebuilt from menu values, so
 * they follow whatever the server syncs back after a click.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class PhaseArrayScreen extends AbstractContainerScreen<PhaseArrayMenu> {
    private Button modeButton;
    private Button powerButton;
    private Button enemyTargetButton;
    private Button friendlyTargetButton;
    private Button playerTargetButton;

    public PhaseArrayScreen(PhaseArrayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Panel size; super.init centres leftPos and topPos from it, and the fills in renderBg use
        // it.
        this.imageWidth = 214;
        this.imageHeight = 226;
    }

    @Override
    protected void init() {
        super.init();
        // Positions are relative to the panel origin. Rows sit at 105, 129, 153 and 177, 24 pixels
        // apart; mode (x 18–130) and power (x 138–196) share the first row.
        this.modeButton = this.addRenderableWidget(Button.builder(Component.translatable(this.menu.mode().translationKey()), button -> this.clickMenuButton(PhaseArrayMenu.BUTTON_MODE))
            .bounds(this.leftPos + 18, this.topPos + 105, 112, 20)
            .build());
        this.powerButton = this.addRenderableWidget(Button.builder(this.powerLabel(), button -> this.clickMenuButton(PhaseArrayMenu.BUTTON_POWER))
            .bounds(this.leftPos + 138, this.topPos + 105, 58, 20)
            .build());
        this.enemyTargetButton = this.addRenderableWidget(Button.builder(this.targetLabel("menu.neotechendgame.phase_array.target.enemies", this.menu.targetsEnemyMobs()), button -> this.clickMenuButton(PhaseArrayMenu.BUTTON_TARGET_ENEMIES))
            .bounds(this.leftPos + 18, this.topPos + 129, 178, 20)
            .build());
        this.friendlyTargetButton = this.addRenderableWidget(Button.builder(this.targetLabel("menu.neotechendgame.phase_array.target.friendly", this.menu.targetsFriendlyMobs()), button -> this.clickMenuButton(PhaseArrayMenu.BUTTON_TARGET_FRIENDLY))
            .bounds(this.leftPos + 18, this.topPos + 153, 178, 20)
            .build());
        this.playerTargetButton = this.addRenderableWidget(Button.builder(this.targetLabel("menu.neotechendgame.phase_array.target.players", this.menu.targetsPlayers()), button -> this.clickMenuButton(PhaseArrayMenu.BUTTON_TARGET_PLAYERS))
            .bounds(this.leftPos + 18, this.topPos + 177, 178, 20)
            .build());
    }

    private void clickMenuButton(int id) {
        // Skipped while the client or its game mode is absent. Otherwise the id goes out with the
        // container id, and the menu on the server reads it against the PhaseArrayMenu constants.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Layered fills: a translucent outer frame, an inner panel inset by 4, a dark info area,
        // then the 178-pixel bar track from x 18 to 196.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xF010111B);
        graphics.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xFF202333);
        graphics.fill(this.leftPos + 12, this.topPos + 31, this.leftPos + this.imageWidth - 12, this.topPos + 93, 0xFF0B0C15);
        graphics.fill(this.leftPos + 18, this.topPos + 62, this.leftPos + 196, this.topPos + 78, 0xFF111725);
        // Energy fraction scaled to 178 pixels and capped there: 250 of 1000 gives round(44.5) =
        // 45. With zero capacity the float division gives NaN (width 0) when energy is zero, or
        // infinity (capped to 178) otherwise.
        int energyWidth = Math.min(178, Math.round(178F * this.menu.energy() / this.menu.capacity()));
        graphics.fill(this.leftPos + 18, this.topPos + 62, this.leftPos + 18 + energyWidth, this.topPos + 78, 0xFF28DFF5);
        // Highlight strip over the top 6 pixels of the fill, 3 pixels shorter; max(0, …) keeps its
        // width from going negative when the bar is under 3 pixels.
        graphics.fill(this.leftPos + 18, this.topPos + 62, this.leftPos + 18 + Math.max(0, energyWidth - 3), this.topPos + 68, 0xFFC35CFF);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, unlike the absolute ones in renderBg.
        graphics.drawString(this.font, this.title, 14, 10, 0xFFEAFBFF, false);
        graphics.drawString(this.font, Component.translatable(this.menu.formed() ? "menu.neotechendgame.phase_array.formed" : "menu.neotechendgame.phase_array.unformed"), 18, 39, this.menu.formed() ? 0xFF6DFFB6 : 0xFFFF7B7B, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array.power", EndgameEnergy.format(this.menu.energy())), 18, 50, 0xFFBDEBFF, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array.capacity", EndgameEnergy.format(this.menu.capacity())), 18, 82, 0xFF94A4C7, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array.draw", EndgameEnergy.format(this.menu.shotCost())), 18, 95, 0xFFD7B7FF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Labels are refreshed before super.render so this frame draws the current synced state.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        this.modeButton.setMessage(Component.translatable(this.menu.mode().translationKey()));
        this.powerButton.setMessage(this.powerLabel());
        this.enemyTargetButton.setMessage(this.targetLabel("menu.neotechendgame.phase_array.target.enemies", this.menu.targetsEnemyMobs()));
        this.friendlyTargetButton.setMessage(this.targetLabel("menu.neotechendgame.phase_array.target.friendly", this.menu.targetsFriendlyMobs()));
        this.playerTargetButton.setMessage(this.targetLabel("menu.neotechendgame.phase_array.target.players", this.menu.targetsPlayers()));
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private Component powerLabel() {
        return Component.translatable(this.menu.enabled() ? "menu.neotechendgame.phase_array.online" : "menu.neotechendgame.phase_array.offline");
    }

    private Component targetLabel(String translationKey, boolean enabled) {
        // A literal checkbox prefix, "[x] " or "[ ] ", placed in front of the translated group
        // name.
        return Component.literal(enabled ? "[x] " : "[ ] ").append(Component.translatable(translationKey));
    }
}
