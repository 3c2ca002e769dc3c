// Stand-in for Mojang's VertexFormat: a named format and the primitive modes this mod draws.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES,
        TRIANGLES,
        TRIANGLE_FAN,
        QUADS
    }
}
