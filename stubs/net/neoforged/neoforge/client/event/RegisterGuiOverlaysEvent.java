// Stand-in for NeoForge's RegisterGuiOverlaysEvent: adds overlays to the client's HUD.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.overlay.IGuiOverlay;

public class RegisterGuiOverlaysEvent extends Event {
    // Overlays are drawn in registration order, so the last one added lies above all others.
    public void registerAboveAll(ResourceLocation id, IGuiOverlay overlay) {
        Minecraft.getInstance().gui.addOverlay(id, overlay);
    }
}
