// Stand-in for NeoForge's IGuiOverlay: one HUD layer drawn each frame.
package net.neoforged.neoforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ExtendedGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight);
}
