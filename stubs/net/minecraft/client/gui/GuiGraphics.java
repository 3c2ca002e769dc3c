// Stand-in for Minecraft's GuiGraphics: records fills, strings, blits, items and tooltips at screen positions.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Tooltip> tooltips = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Corners are recorded as given, after the pose, whereas Minecraft's fill swaps them so the
     * first corner is the smaller.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2), color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x(x, y), y(x, y), color, shadow));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (String line : font.wrap(text.getString(), lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // Texture size 256x256, drawn 1:1.
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, width, height, u, v, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x(x, y), y(x, y), width, height, u, v, uWidth, vHeight, textureWidth, textureHeight, RenderSystem.getShaderColor()));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new Item(stack, x(x, y), y(x, y)));
    }

    /**
     * The raw mouse position is kept, whereas Minecraft offsets the tooltip from the mouse and
     * keeps it on screen.
     */
    public void renderComponentTooltip(Font font, List<? extends Component> lines, int x, int y) {
        tooltips.add(new Tooltip(lines.stream().map(Component::getString).toList(), x, y));
    }

    /**
     * Only the hover name is recorded, unlike Minecraft, which shows the stack's full tooltip
     * lines.
     */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        tooltips.add(new Tooltip(List.of(stack.getHoverName().getString()), x, y));
    }

    public List<Fill> fills() {
        return fills;
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Blit> blits() {
        return blits;
    }

    public List<Item> items() {
        return items;
    }

    public List<Tooltip> tooltips() {
        return tooltips;
    }

    private int x(int x, int y) {
        return Math.round(pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F)).x);
    }

    private int y(int x, int y) {
        return Math.round(pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F)).y);
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) {
    }

    // shaderColor is RenderSystem's colour (r, g, b, a) at the time of the blit.
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight, float[] shaderColor) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }

    public record Tooltip(List<String> lines, int x, int y) {
    }
}
