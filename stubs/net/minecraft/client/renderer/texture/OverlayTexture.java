// Stand-in for Minecraft's OverlayTexture: packing of overlay (hurt/white flash) coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int u(float whiteness) {
        return (int) (whiteness * 15.0F);
    }
}
