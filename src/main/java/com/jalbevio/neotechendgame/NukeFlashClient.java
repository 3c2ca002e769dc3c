/*
 * Drives a full-screen flash on the client. begin starts or extends the flash, tick counts it down
 * once per client tick, and render paints two translucent full-screen fills whose opacity fades as
 * the countdown runs out. All three methods share the static intensity, duration and
 * remaining-tick state.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.overlay.ExtendedGui;
import net.neoforged.neoforge.event.TickEvent;

@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NukeFlashClient {

    /**
     * The countdown: zero or less means no flash, and begin, tick and render all test it.
     */
    private static int remainingTicks;
    private static int durationTicks;
    private static float intensity;

    private NukeFlashClient() {
    }

    /**
     * Intensity is clamped to 0..1 and duration raised to at least 20 ticks, so begin(1.5f, 10)
     * stores 1.0 and 20.
     */
    public static void begin(float newIntensity, int newDurationTicks) {
        float clampedIntensity = Mth.clamp(newIntensity, 0.0f, 1.0f);
        int clampedDuration = Math.max(20, newDurationTicks);
        if (remainingTicks <= 0) {
            intensity = clampedIntensity;
            durationTicks = clampedDuration;
            remainingTicks = clampedDuration;
            return;
        }

        // A flash is already running: keep the stronger and longer of the two.
        intensity = Math.max(intensity, clampedIntensity);
        // durationTicks keeps the longest duration seen, so a shorter restart mid-flash is drawn
        // as a fraction of that longer base.
        durationTicks = Math.max(durationTicks, clampedDuration);
        remainingTicks = Math.max(remainingTicks, clampedDuration);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || remainingTicks <= 0) {
            return;
        }

        remainingTicks--;
        // Zeroing intensity and duration here lets the next begin take the fresh-start branch.
        if (remainingTicks == 0) {
            intensity = 0.0f;
            durationTicks = 0;
        }
    }

    public static void render(ExtendedGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (remainingTicks <= 0 || durationTicks <= 0) {
            return;
        }

        float visibleTicks = Math.max(0.0f, remainingTicks - partialTick);
        // Example: duration 100, remaining 90 and partialTick 0.5 give life 0.895, above 0.82, so
        // fade is 1. At life 0.41, fade is 0.5^1.6, about 0.33.
        float life = Mth.clamp(visibleTicks / durationTicks, 0.0f, 1.0f);
        float fade = life > 0.82f
                ? 1.0f
                : (float) Math.pow(Mth.clamp(life / 0.82f, 0.0f, 1.0f), 1.6);
        float alpha = Mth.clamp(intensity * fade, 0.0f, 1.0f);
        if (alpha <= 0.01f) {
            return;
        }

        graphics.fill(0, 0, width, height, color((int) (alpha * 245.0f), 255, 255, 246));
        graphics.fill(0, 0, width, height, color((int) (alpha * 105.0f), 255, 225, 80));
    }

    /**
     * Packs the channels as ARGB, each masked to 8 bits.
     */
    private static int color(int alpha, int red, int green, int blue) {
        return (alpha & 255) << 24
                | (red & 255) << 16
                | (green & 255) << 8
                | blue & 255;
    }
}
