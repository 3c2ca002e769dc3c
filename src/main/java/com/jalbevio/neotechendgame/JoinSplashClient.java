/*
 * Shows a full-screen splash image once each time the client enters a world, fading it in, holding
 * it and fading it out. The client tick handler spots the change from no world to a loaded level
 * and player, then starts a countdown in static fields. The render method reads those same fields
 * and draws the image with an alpha taken from the elapsed ticks.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.overlay.ExtendedGui;
import net.neoforged.neoforge.event.TickEvent;

@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JoinSplashClient {
    private static final ResourceLocation SPLASH_TEXTURE =
            new ResourceLocation("neotechendgame", "textures/gui/drippy_monkey_tech_loading.png");

    private static final int TEXTURE_WIDTH = 1920;
    private static final int TEXTURE_HEIGHT = 1080;

    private static final int FADE_IN_TICKS = 10;
    private static final int HOLD_TICKS = 70;
    private static final int FADE_OUT_TICKS = 90;
    /**
     * 10 + 70 + 90 gives a 170-tick splash.
     */
    private static final int TOTAL_TICKS = FADE_IN_TICKS + HOLD_TICKS + FADE_OUT_TICKS;

    private static boolean wasInWorld;
    private static boolean shownForCurrentWorld;
    private static int ageTicks;
    private static int remainingTicks;

    private JoinSplashClient() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the timer advances once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        boolean inWorld = minecraft.level != null && minecraft.player != null;

        // Leaving the world clears all state, so the next join plays the splash again.
        if (!inWorld) {
            wasInWorld = false;
            shownForCurrentWorld = false;
            ageTicks = 0;
            remainingTicks = 0;
            return;
        }

        // Only the change from not in a world to in one starts the splash.
        if (!wasInWorld) {
            wasInWorld = true;
            if (!shownForCurrentWorld) {
                begin();
                shownForCurrentWorld = true;
            }
        }

        // The countdown stops at zero, and ageTicks keeps its last value until it is reset.
        if (remainingTicks > 0) {
            ageTicks++;
            remainingTicks--;
        }
    }

    public static void render(ExtendedGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (remainingTicks <= 0 || width <= 0 || height <= 0) {
            return;
        }

        // partialTick smooths the fade between ticks.
        float elapsed = ageTicks + partialTick;
        float alpha = alphaAt(elapsed);
        if (alpha <= 0.01F) {
            return;
        }

        // Scale to cover the whole screen, centred and cropped on the longer axis.
        float scale = Math.max(width / (float) TEXTURE_WIDTH, height / (float) TEXTURE_HEIGHT);
        int drawWidth = Mth.ceil(TEXTURE_WIDTH * scale);
        int drawHeight = Mth.ceil(TEXTURE_HEIGHT * scale);
        // At 854x480 the scale is 854/1920, so drawHeight is ceil(480.375) = 481 and y is (480 -
        // 481) / 2 = 0 after integer division.
        int x = (width - drawWidth) / 2;
        int y = (height - drawHeight) / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha is set through the shader colour and set back to opaque afterwards, so later GUI
        // drawing is not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.blit(SPLASH_TEXTURE, x, y, drawWidth, drawHeight, 0.0F, 0.0F, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static void begin() {
        ageTicks = 0;
        remainingTicks = TOTAL_TICKS;
    }

    private static float alphaAt(float elapsed) {
        if (elapsed < FADE_IN_TICKS) {
            // At elapsed 5, smoothstep(0.5) gives alpha 0.5.
            return smoothstep(elapsed / FADE_IN_TICKS);
        }

        float fadeStart = FADE_IN_TICKS + HOLD_TICKS;
        if (elapsed < fadeStart) {
            return 1.0F;
        }

        // Fade-out starts at tick 80, so at tick 125 fadeOut is 0.5 and alpha is 0.5.
        float fadeOut = Mth.clamp((elapsed - fadeStart) / FADE_OUT_TICKS, 0.0F, 1.0F);
        return 1.0F - smoothstep(fadeOut);
    }

    private static float smoothstep(float value) {
        float x = Mth.clamp(value, 0.0F, 1.0F);
        // This is 3x² - 2x³, which has zero slope at 0 and 1.
        return x * x * (3.0F - 2.0F * x);
    }
}
