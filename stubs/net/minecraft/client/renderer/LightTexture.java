// Stand-in for Minecraft's LightTexture: the packed full-bright light value.
package net.minecraft.client.renderer;

public final class LightTexture {
    // Block light 15 and sky light 15, each shifted into its 16-bit half.
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
