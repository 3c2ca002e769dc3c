// Stand-in for Mojang's RenderSystem: keeps the render state this mod sets, so a test can read it back.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Stores each setting in static fields instead of changing OpenGL state, and makes none of the
 * render-thread checks Minecraft's RenderSystem makes.
 */
public final class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static GlStateManager.SourceFactor sourceFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private static GlStateManager.DestFactor destFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    private static ShaderInstance shader;
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        sourceFactor = source;
        destFactor = dest;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    /**
     * Gives a copy, so writing to it leaves the colour unchanged, whereas Minecraft's
     * getShaderColor gives its own array.
     */
    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }

    public static GlStateManager.SourceFactor sourceFactor() {
        return sourceFactor;
    }

    public static GlStateManager.DestFactor destFactor() {
        return destFactor;
    }
}
