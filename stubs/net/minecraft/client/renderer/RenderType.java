// Stand-in for Minecraft's RenderType: a named buffer kind with its primitive mode and vertex format.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Only name, primitive mode and vertex format exist here; the game's RenderType also holds a
 * buffer size and render state setup and clearing.
 */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
    private static final RenderType LINES = new RenderType("lines", VertexFormat.Mode.LINES, DefaultVertexFormat.POSITION_COLOR_NORMAL);

    private final String name;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    protected RenderType(String name, VertexFormat.Mode mode, VertexFormat format) {
        this.name = name;
        this.mode = mode;
        this.format = format;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
