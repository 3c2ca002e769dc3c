// Stand-in for Minecraft's EditBox: a one-line text field that types at its end and erases with Backspace.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only visibility and focus count here, whereas Minecraft's EditBox must also be editable.
     */
    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled here, whereas Minecraft's box also moves a cursor, deletes
        // forward and selects text.
        if (!canConsumeInput() || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters and the section sign (a formatting code) are refused, as in chat.
        if (!canConsumeInput() || Character.isISOControl(codePoint) || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value += codePoint;
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
        graphics.drawString(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
    }
}
