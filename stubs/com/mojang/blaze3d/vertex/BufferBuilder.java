// Stand-in for Mojang's BufferBuilder: keeps each vertex's position and colour instead of GPU bytes.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Records position and packed ARGB colour per vertex and never consults the format, whereas
 * Minecraft's builder writes each element the format names into bytes.
 */
public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private List<Vertex> vertices = new ArrayList<>();
    private float x;
    private float y;
    private float z;
    private int color = -1;
    private int defaultColor;
    private boolean hasDefaultColor;

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        vertices = new ArrayList<>();
    }

    public boolean building() {
        return building;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
        color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    /**
     * UV is dropped here, as are overlay, light and normal below, whereas Minecraft's builder
     * writes them into the vertex.
     */
    @Override
    public VertexConsumer uv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer overlayCoords(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        return this;
    }

    @Override
    public void endVertex() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        vertices.add(new Vertex(x, y, z, hasDefaultColor ? defaultColor : color));
        color = -1;
    }

    @Override
    public void defaultColor(int red, int green, int blue, int alpha) {
        defaultColor = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        hasDefaultColor = true;
    }

    @Override
    public void unsetDefaultColor() {
        hasDefaultColor = false;
    }

    public RenderedBuffer end() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, format, List.copyOf(vertices));
    }

    // Colour is packed ARGB.
    public record Vertex(float x, float y, float z, int color) {
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
        public int vertexCount() {
            return vertices.size();
        }
    }
}
