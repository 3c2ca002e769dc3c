// Stand-in for Minecraft's GameRenderer: the main camera, the position-colour shader and one client frame.
package net.minecraft.client.renderer;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();
    private Frame lastFrame = new Frame(List.of(), Map.of(), new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    // One frame as the game draws it: with a level, the level seen from the local player's eyes and the HUD
    // overlays; then the open screen (the mouse at 0,0). BufferUploader's draws are cleared first, so after
    // the frame they hold its draws.
    public void render(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        BufferUploader.draws().clear();
        Map<Object, List<BufferBuilder.RenderedBuffer>> drawn = Map.of();
        GuiGraphics gui = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (minecraft.level != null && minecraft.player != null) {
            mainCamera.setup(minecraft.player.getEyePosition(), minecraft.player.getYRot(), minecraft.player.getXRot());
            drawn = minecraft.levelRenderer.renderLevel(minecraft.level, mainCamera, partialTick, minecraft.renderBuffers().bufferSource());
            minecraft.gui.render(gui, partialTick);
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(gui, 0, 0, partialTick);
        }
        lastFrame = new Frame(List.copyOf(BufferUploader.draws()), drawn, gui);
    }

    public Frame lastFrame() {
        return lastFrame;
    }

    // What a frame drew: every draw, the draws of each entity and block entity rendered, and the GUI.
    public record Frame(List<BufferBuilder.RenderedBuffer> draws, Map<Object, List<BufferBuilder.RenderedBuffer>> drawnBy, GuiGraphics gui) {
    }
}
