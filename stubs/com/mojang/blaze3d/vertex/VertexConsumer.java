// Stand-in for Mojang's VertexConsumer: the vertex-writing calls this mod makes or overrides.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The default methods reduce matrix, float-color and packed forms to the primitive calls; for
 * example, packed 0x00F000F0 gives uv2(0xF0, 0xF0).
 */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int red, int green, int blue, int alpha);

    VertexConsumer uv(float u, float v);

    VertexConsumer overlayCoords(int u, int v);

    VertexConsumer uv2(int u, int v);

    VertexConsumer normal(float x, float y, float z);

    void endVertex();

    void defaultColor(int red, int green, int blue, int alpha);

    void unsetDefaultColor();

    default VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(new Vector3f(x, y, z));
        return vertex(position.x, position.y, position.z);
    }

    default VertexConsumer color(float red, float green, float blue, float alpha) {
        return color((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer normal(Matrix3f matrix, float x, float y, float z) {
        Vector3f normal = matrix.transform(new Vector3f(x, y, z));
        return normal(normal.x, normal.y, normal.z);
    }

    default VertexConsumer overlayCoords(int packed) {
        return overlayCoords(packed & 0xFFFF, packed >>> 16);
    }

    default VertexConsumer uv2(int packed) {
        return uv2(packed & 0xFFFF, packed >>> 16);
    }
}
