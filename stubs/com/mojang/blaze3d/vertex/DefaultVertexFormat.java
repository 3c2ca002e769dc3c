// Stand-in for Mojang's DefaultVertexFormat: the formats named by this mod and the stand-in's render types.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat BLOCK = new VertexFormat("block");

    private DefaultVertexFormat() {
    }
}
