// Stand-in for Actually Additions' AssetUtil: the rainbow colour wheel.
package de.ellpeck.actuallyadditions.mod.util;

public final class AssetUtil {
    private AssetUtil() {
    }

    // pos 0..255 walks red -> green -> blue -> red; each component is 0..255.
    public static float[] getWheelColor(float pos) {
        if (pos < 85.0F) {
            return new float[] {pos * 3.0F, 255.0F - pos * 3.0F, 0.0F};
        }
        if (pos < 170.0F) {
            float p = pos - 85.0F;
            return new float[] {255.0F - p * 3.0F, 0.0F, p * 3.0F};
        }
        float p = pos - 170.0F;
        return new float[] {0.0F, p * 3.0F, 255.0F - p * 3.0F};
    }
}
