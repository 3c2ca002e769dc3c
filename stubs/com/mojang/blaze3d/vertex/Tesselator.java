// Stand-in for Mojang's Tesselator: one shared BufferBuilder.
package com.mojang.blaze3d.vertex;

/**
 * Unlike Minecraft's Tesselator, it has no end() that draws the builder.
 */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder getBuilder() {
        return builder;
    }
}
