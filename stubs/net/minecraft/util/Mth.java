// Stand-in for Minecraft's Mth: the small maths helpers this mod calls, on plain java.lang.Math.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2.0D);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0D);
    public static final float RAD_TO_DEG = 180.0F / (float) Math.PI;

    private Mth() {
    }

    /**
     * Exact Math.sin here, and Math.cos below is exact too; Minecraft's Mth.sin and Mth.cos read a
     * precomputed sine table, so its results differ slightly.
     */
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /**
     * Plain Math.atan2 here; Minecraft's Mth.atan2 uses its own faster approximation.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    public static double lerp(double t, double from, double to) {
        return from + t * (to - from);
    }

    // Moves value toward target by at most step.
    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
    }

    // Like approach, but along the shorter way round the circle of degrees.
    public static float approachDegrees(float value, float target, float step) {
        float difference = degreesDifference(value, target);
        return approach(value, value + difference, step);
    }

    // Signed shortest turn from one angle to another, in [-180, 180).
    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
