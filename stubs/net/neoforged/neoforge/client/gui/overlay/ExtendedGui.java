// Stand-in for NeoForge's ExtendedGui: the in-game HUD, drawing the registered overlays in order.
package net.neoforged.neoforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ExtendedGui {
    private final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void addOverlay(ResourceLocation id, IGuiOverlay overlay) {
        // A repeated id replaces the overlay in its first place; NeoForge rejects a duplicate
        // overlay id.
        overlays.put(id, overlay);
    }

    public void render(GuiGraphics graphics, float partialTick) {
        for (IGuiOverlay overlay : overlays.values()) {
            overlay.render(this, graphics, partialTick, graphics.guiWidth(), graphics.guiHeight());
        }
    }
}
