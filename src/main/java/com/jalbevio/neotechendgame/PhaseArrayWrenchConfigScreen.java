/*
 * Client screen for the wrench config menu. It keeps local copies of orientation and pattern kind,
 * seeded from the menu, and a password text box seeded from menu.password(). The two button pairs
 * act as radio choices, marked with "[x]" or "[ ]". Nothing is sent while editing. Closing through
 * Done, Escape or any other onClose path calls save, which sends one PhaseArrayWrenchConfigPayload
 * with the current values.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class PhaseArrayWrenchConfigScreen extends AbstractContainerScreen<PhaseArrayWrenchConfigMenu> {
    private EditBox passwordBox;
    private PhaseArrayStructure.Orientation orientation;
    private PhaseArrayWrenchItem.PatternKind patternKind;
    private Button phaseArrayButton;
    private Button starIncubatorButton;
    private Button upButton;
    private Button downButton;
    /**
     * Set once the payload is sent, so a repeated onClose does not send the settings twice.
     */
    private boolean saved;

    public PhaseArrayWrenchConfigScreen(PhaseArrayWrenchConfigMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set in the constructor because super.init centres the panel from these sizes when it
        // computes leftPos and topPos.
        this.imageWidth = 214;
        this.imageHeight = 166;
        this.orientation = menu.orientation();
        this.patternKind = menu.patternKind();
    }

    @Override
    protected void init() {
        super.init();

        // A resize runs init again; the password typed so far is kept.
        String password = this.passwordBox == null ? this.menu.password() : this.passwordBox.getValue();
        // The box is rebuilt on every init; x offset 18 plus width 178 leaves an 18-pixel right
        // margin inside the 214-wide panel.
        this.passwordBox = new EditBox(this.font, this.leftPos + 18, this.topPos + 48, 178, 20, Component.translatable("menu.neotechendgame.phase_array_wrench_config.password"));
        this.passwordBox.setMaxLength(64);
        this.passwordBox.setValue(password);
        this.addRenderableWidget(this.passwordBox);

        // Each pair of buttons is laid out as 18 to 104 and 110 to 196, leaving a 6-pixel gap and
        // the same 18-pixel margins as the password box.
        this.phaseArrayButton = this.addRenderableWidget(Button.builder(kindLabel(PhaseArrayWrenchItem.PatternKind.PHASE_ARRAY), button -> this.setPatternKind(PhaseArrayWrenchItem.PatternKind.PHASE_ARRAY))
            .bounds(this.leftPos + 18, this.topPos + 82, 86, 20)
            .build());
        this.starIncubatorButton = this.addRenderableWidget(Button.builder(kindLabel(PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR), button -> this.setPatternKind(PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR))
            .bounds(this.leftPos + 110, this.topPos + 82, 86, 20)
            .build());

        this.upButton = this.addRenderableWidget(Button.builder(patternLabel(PhaseArrayStructure.Orientation.UP), button -> this.setOrientation(PhaseArrayStructure.Orientation.UP))
            .bounds(this.leftPos + 18, this.topPos + 114, 86, 20)
            .build());
        this.downButton = this.addRenderableWidget(Button.builder(patternLabel(PhaseArrayStructure.Orientation.DOWN), button -> this.setOrientation(PhaseArrayStructure.Orientation.DOWN))
            .bounds(this.leftPos + 110, this.topPos + 114, 86, 20)
            .build());

        // Done goes through onClose, so it saves the same way Escape does.
        this.addRenderableWidget(Button.builder(Component.translatable("menu.neotechendgame.phase_array_wrench_config.done"), button -> this.onClose())
            .bounds(this.leftPos + 64, this.topPos + 138, 86, 20)
            .build());

        this.setInitialFocus(this.passwordBox);
        this.updateButtons();
    }

    private void setPatternKind(PhaseArrayWrenchItem.PatternKind nextPatternKind) {
        this.patternKind = nextPatternKind;
        this.updateButtons();
    }

    private void setOrientation(PhaseArrayStructure.Orientation nextOrientation) {
        this.orientation = nextOrientation;
        this.updateButtons();
    }

    /**
     * All four labels are rebuilt after any change because each marker depends on the shared
     * field, not on the clicked button; choosing DOWN must also clear the [x] on UP. The null
     * checks let the method run safely before init has created the buttons.
     */
    private void updateButtons() {
        if (this.upButton != null) {
            this.upButton.setMessage(patternLabel(PhaseArrayStructure.Orientation.UP));
        }
        if (this.downButton != null) {
            this.downButton.setMessage(patternLabel(PhaseArrayStructure.Orientation.DOWN));
        }
        if (this.phaseArrayButton != null) {
            this.phaseArrayButton.setMessage(kindLabel(PhaseArrayWrenchItem.PatternKind.PHASE_ARRAY));
        }
        if (this.starIncubatorButton != null) {
            this.starIncubatorButton.setMessage(kindLabel(PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR));
        }
    }

    private Component kindLabel(PhaseArrayWrenchItem.PatternKind buttonPatternKind) {
        // With patternKind STAR_INCUBATOR, this yields "[x] " on the star incubator button and "[
        // ] " on the phase array button.
        return Component.literal(this.patternKind == buttonPatternKind ? "[x] " : "[ ] ")
            .append(Component.translatable(buttonPatternKind.translationKey()));
    }

    private Component patternLabel(PhaseArrayStructure.Orientation buttonOrientation) {
        return Component.literal(this.orientation == buttonOrientation ? "[x] " : "[ ] ")
            .append(Component.translatable(buttonOrientation.translationKey()));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the outer frame, an inner panel inset by 4 pixels, then three darker bands behind
        // the password row (y 34 to 72), the kind buttons (78 to 106) and the orientation buttons
        // (110 to 138).
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xF010111B);
        graphics.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xFF202333);
        graphics.fill(this.leftPos + 14, this.topPos + 34, this.leftPos + this.imageWidth - 14, this.topPos + 72, 0xFF10131F);
        graphics.fill(this.leftPos + 14, this.topPos + 78, this.leftPos + this.imageWidth - 14, this.topPos + 106, 0xFF10131F);
        graphics.fill(this.leftPos + 14, this.topPos + 110, this.leftPos + this.imageWidth - 14, this.topPos + 138, 0xFF10131F);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Positions here are relative to leftPos and topPos, because the container screen
        // translates before drawing labels; widget bounds in init add the offsets themselves.
        graphics.drawString(this.font, this.title, 14, 12, 0xFFEAFBFF, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array_wrench_config.password"), 18, 36, 0xFF94A4C7, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array_wrench_config.preview"), 18, 72, 0xFF94A4C7, false);
        graphics.drawString(this.font, Component.translatable("menu.neotechendgame.phase_array_wrench_config.pattern"), 18, 104, 0xFF94A4C7, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets and labels via super, then tooltips on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is routed through onClose so the settings are saved rather than discarded.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }

        // While the password box has focus, it gets keys first. If it can take input, even keys it
        // does not handle are swallowed, so typing a letter bound to another action does not
        // trigger it.
        if (this.passwordBox != null && this.passwordBox.isFocused()) {
            if (this.passwordBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (this.passwordBox.canConsumeInput()) {
                return true;
            }
        }

        // The inventory key is swallowed even outside the box, so it cannot close the screen
        // through the container screen's default handling.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the password box first, and fall back to the screen only if the
        // box does not take them.
        return (this.passwordBox != null && this.passwordBox.charTyped(codePoint, modifiers)) || super.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // Saving comes before super.onClose so the payload reaches the server while this menu is
        // still the player's open container; the handler ignores payloads once it is not.
        this.save();
        super.onClose();
    }

    private void save() {
        // Without a connection nothing is sent and saved stays false, so a later onClose can still
        // try again.
        if (this.saved || this.minecraft == null || this.minecraft.getConnection() == null) {
            return;
        }

        this.saved = true;
        // An empty password makes the item remove its password entry rather than store a blank
        // one.
        String password = this.passwordBox == null ? "" : this.passwordBox.getValue();
        PacketDistributor.SERVER.noArg().send(new PhaseArrayWrenchConfigPayload(this.menu.hand(), password, this.orientation, this.patternKind));
    }
}
