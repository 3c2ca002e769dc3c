/*
 * Client-only effect that draws rising fireballs which bloom, morph into a mushroom cap and merge
 * into smoke. `begin` and `fadeNear` change the shared static `FIREBALLS` list. `tick` ages each
 * fireball at the end of every client tick and drops it once it passes its expiry tick.
 * `onRenderLevelStage` draws every fireball after particles. Each fireball's size, height, colours
 * and alphas come from the fraction of its duration that has elapsed, blended with any forced
 * smoke fade. All shapes are camera-facing triangle fans drawn with additive blending.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.TickEvent;

import org.joml.Matrix4f;

/**
 * Registered on the game event bus for the physical client only, so the tick and render handlers
 * below run without any explicit registration call.
 */
@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NukeSunClient {
    /**
     * Rim segment count for every disc and lobe; the fan loops emit this many plus one rim
     * vertices so the last vertex meets the first.
     */
    private static final int DISC_SEGMENTS = 28;
    /**
     * Lower bound applied to the requested max radius in `begin`; the upper bound is the next
     * constant.
     */
    private static final float MIN_FIREBALL_WORLD_RADIUS = 6.0F;
    private static final float MAX_FIREBALL_WORLD_RADIUS = 48.0F;
    /**
     * Height gained by a large fireball at full rise; compact fireballs use 66 blocks instead.
     */
    private static final float FIREBALL_RISE_BLOCKS = 96.0F;
    /**
     * Floor on any forced fade length, so a short requested fade still lasts 840 ticks.
     */
    private static final int MIN_FORCED_FADE_TICKS = 840;
    /**
     * Ticks a fireball stays after a forced fade has been running for its full length, capped by
     * its normal duration in `expireAtTick`.
     */
    private static final int AFTERGLOW_TICKS = 200;
    /**
     * Mutated by `begin`, `fadeNear`, `tick` and both clear paths; `tick` removes through the
     * iterator because it changes the list while walking it.
     */
    private static final List<Fireball> FIREBALLS = new ArrayList<>();

    private NukeSunClient() {
    }

    /**
     * Each call adds a separate fireball, even at a duplicate position. Duration is floored at 60
     * ticks, so zero or negative gives 60. The radius is clamped to 6..48, so a request of 100
     * becomes 48 and 2 becomes 6.
     */
    public static void begin(double x, double y, double z, int durationTicks, float maxRadius) {
        FIREBALLS.add(new Fireball(x, y, z, Math.max(60, durationTicks), Mth.clamp(maxRadius, MIN_FIREBALL_WORLD_RADIUS, MAX_FIREBALL_WORLD_RADIUS)));
    }

    /**
     * Matches fireballs by their spawn point, not their risen centre, within 48 blocks, comparing
     * squared distances. A requested 200 ticks becomes 840.
     */
    public static void fadeNear(double x, double y, double z, int fadeTicks) {
        int clampedFadeTicks = Math.max(MIN_FORCED_FADE_TICKS, fadeTicks);
        for (Fireball fireball : FIREBALLS) {
            if (fireball.distanceToSqr(x, y, z) <= 48.0D * 48.0D) {
                fireball.beginSmokeFade(clampedFadeTicks);
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // The start phase is skipped so each fireball ages exactly once per client tick.
        if (event.phase != TickEvent.Phase.END || FIREBALLS.isEmpty()) {
            return;
        }
        if (Minecraft.getInstance().level == null) {
            // The client ticks with no level after leaving a world: leftover fireballs are dropped so
            // they do not reappear in the next world.
            FIREBALLS.clear();
            return;
        }

        Iterator<Fireball> iterator = FIREBALLS.iterator();
        while (iterator.hasNext()) {
            Fireball fireball = iterator.next();
            // Age is advanced before the expiry test, so with a 60-tick duration and no forced
            // fade the fireball is removed on the tick its age reaches 61.
            fireball.age++;
            fireball.tickSmokeFade();
            if (fireball.age > fireball.expireAtTick()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || FIREBALLS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            // Without a level or player the effect cannot be placed, so pending fireballs are
            // discarded as in `tick`.
            FIREBALLS.clear();
            return;
        }

        // Source-alpha-plus-one blending makes overlapping layers brighten each other. Culling is
        // off so fans show whatever their winding. Depth writes are off so one translucent layer
        // does not hide the next. The state is restored after the loop.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        for (Fireball fireball : FIREBALLS) {
            renderFireball(event, poseStack, camera, fireball);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderFireball(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camera, Fireball fireball) {
        // Adding the partial tick interpolates between client ticks so growth and rise look smooth
        // at any frame rate.
        float age = fireball.age + event.getPartialTick();
        float life = Mth.clamp(age / fireball.durationTicks, 0.0F, 1.0F);
        float heat = smoothstep(0.015F, 0.24F, life);
        float bloom = (float) Math.pow(smoothstep(0.02F, 0.42F, life), 0.54D);
        // Small fireballs use a slower rise, a 66-block ceiling and gentler radius growth.
        boolean compactStellarEvent = fireball.maxRadius <= 16.0F;
        float rise = compactStellarEvent
                ? smoothstep(0.07F, 0.94F, life)
                : smoothstep(0.035F, 0.78F, life);
        float sphereIntegrity = 1.0F - smoothstep(0.30F, 0.58F, life);
        float whiteHot = smoothstep(0.10F, 0.30F, life) * (1.0F - smoothstep(0.42F, 0.66F, life));
        float naturalSmokeMerge = smoothstep(0.34F, 0.86F, life) * 0.95F;
        float smokeMerge = Math.max(naturalSmokeMerge, fireball.smokeMerge(event.getPartialTick()));
        float mergeGlow = smoothstep(0.22F, 0.74F, life) * (1.0F - smoothstep(0.94F, 1.0F, life));
        float cooling = heat * (1.0F - smoothstep(0.56F, 1.0F, life) * 0.58F);
        cooling *= 1.0F - smokeMerge * 0.36F;

        // Stays at 1 up to 8% of life, then falls linearly to 0 at 28%; at life 0.18 it is 0.5.
        float ignition = life < 0.08F ? 1.0F : Math.max(0.0F, 1.0F - ((life - 0.08F) / 0.20F));
        // At life 0 every term but the base and ignition is zero, giving a core alpha of 0.24 and
        // a halo alpha of 0.20.
        float coreAlpha = Mth.clamp(0.14F + cooling * 0.70F + ignition * 0.10F + whiteHot * 0.18F + mergeGlow * 0.14F - smokeMerge * 0.18F, 0.0F, 0.98F);
        float haloAlpha = Mth.clamp(0.08F + cooling * 0.56F + ignition * 0.12F + whiteHot * 0.12F + mergeGlow * 0.22F - smokeMerge * 0.06F, 0.0F, 0.84F);
        float radius;
        if (compactStellarEvent) {
            // For maxRadius 48 (large branch) the radius is 2.5 + 48 × 0.14 = 9.22 at life 0. At
            // life 1, bloom and rise are 1 and natural smoke merge is 0.95, giving 2.5 + 48 ×
            // 1.169 ≈ 58.6.
            radius = 1.4F + fireball.maxRadius * (0.08F + bloom * 0.42F + rise * 0.08F + smokeMerge * 0.10F);
        } else {
            radius = 2.5F + fireball.maxRadius * (0.14F + bloom * 0.62F + rise * 0.20F + smokeMerge * 0.22F);
        }
        double centerX = fireball.x;
        double centerY = fireball.y + rise * (compactStellarEvent ? 66.0F : FIREBALL_RISE_BLOCKS);
        double centerZ = fireball.z;
        float distance = (float) Math.sqrt(camera.distanceToSqr(centerX, centerY, centerZ));
        // Dims layers when the camera is close. With radius 20 the divisor is 27, so a camera 13.5
        // blocks away gets 0.5. The result never drops below 0.46.
        float closeFade = Mth.clamp(distance / Math.max(14.0F, radius * 1.35F), 0.46F, 1.0F);
        poseStack.pushPose();
        // Translation is relative to the camera, and camera rotation is applied next, so every fan
        // lies in a plane facing the viewer.
        poseStack.translate(centerX - camera.x, centerY - camera.y, centerZ - camera.z);
        poseStack.mulPose(event.getCamera().rotation());

        Matrix4f matrix = poseStack.last().pose();
        float sphereAlpha = sphereIntegrity * (1.0F - smokeMerge * 0.18F);
        float ovalStretch = smoothstep(0.18F, 0.48F, life) * (1.0F - smoothstep(0.78F, 1.0F, life));
        float capMorph = smoothstep(0.36F, 0.78F, life) * (1.0F - smoothstep(0.98F, 1.0F, life));
        // Raises the lobes as the sphere stretches into an oval and then a cap; the halo layers
        // use its full value and inner layers a fraction.
        float verticalLift = radius * (ovalStretch * 0.10F + capMorph * 0.18F);

        // Outer halo layers.
        drawLobe(matrix, radius * (1.16F + bloom * 0.28F + capMorph * 0.22F), radius * (1.10F + bloom * 0.20F + ovalStretch * 0.62F + capMorph * 0.18F), 0.0F, verticalLift, 255, 174, 22, haloAlpha * (0.12F + sphereAlpha * 0.12F + mergeGlow * 0.08F) * closeFade);
        drawLobe(matrix, radius * (0.88F + bloom * 0.15F + capMorph * 0.16F), radius * (0.86F + bloom * 0.10F + ovalStretch * 0.52F), 0.0F, verticalLift * 0.72F, 255, 208, 58, haloAlpha * (0.08F + sphereAlpha * 0.10F + mergeGlow * 0.08F) * closeFade);

        // The mid shell is only drawn while the camera is outside the fireball and the sphere is still intact.
        if (distance > radius * 0.82F && sphereAlpha > 0.04F) {
            drawLobe(matrix, radius * (0.54F + sphereAlpha * 0.22F + ovalStretch * 0.10F), radius * (0.58F + sphereAlpha * 0.20F + ovalStretch * 0.34F), 0.0F, verticalLift * 0.44F, 255, 232, 116, coreAlpha * 0.66F * sphereAlpha * closeFade);
        }

        // The inner core is always attempted; `drawLobe` itself skips it once its alpha falls to
        // 0.01 or below.
        drawLobe(matrix, radius * (0.18F + sphereAlpha * 0.16F + ovalStretch * 0.08F), radius * (0.18F + sphereAlpha * 0.18F + ovalStretch * 0.24F), 0.0F, verticalLift * 0.34F, 255, 255, 234, coreAlpha * (0.42F + sphereAlpha * 0.58F) * closeFade);
        if (capMorph > 0.01F) {
            drawFireballMushroomShape(matrix, radius, capMorph, mergeGlow, closeFade);
        }
        if (smokeMerge > 0.01F) {
            drawSmokeTransition(matrix, radius, smokeMerge, mergeGlow, rise, closeFade);
        }

        poseStack.popPose();
    }

    /**
     * Draws a circular fan with the given alpha at the centre and a tenth of it at the rim, giving
     * a soft radial falloff. It draws nothing for alpha at or below 0.01 or a non-positive radius.
     */
    private static void drawDisc(Matrix4f matrix, float radius, int red, int green, int blue, float alpha) {
        if (alpha <= 0.01F || radius <= 0.0F) {
            return;
        }

        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        buffer.vertex(matrix, 0.0F, 0.0F, 0.0F).color(red, green, blue, (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)).endVertex();
        int edgeAlpha = (int) (Mth.clamp(alpha * 0.10F, 0.0F, 1.0F) * 255.0F);
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            double angle = Math.PI * 2.0D * i / DISC_SEGMENTS;
            float x = (float) Math.cos(angle) * radius;
            float y = (float) Math.sin(angle) * radius;
            buffer.vertex(matrix, x, y, 0.0F).color(red, green, blue, edgeAlpha).endVertex();
        }
        // Draws with the position-colour shader and blend state set in `onRenderLevelStage`.
        BufferUploader.drawWithShader(buffer.end());
    }

    private static void drawFireballMushroomShape(Matrix4f matrix, float radius, float capMorph, float mergeGlow, float closeFade) {
        float alpha = Mth.clamp((capMorph * 0.76F + mergeGlow * 0.22F) * closeFade, 0.0F, 1.0F);
        float breakup = smoothstep(0.22F, 0.86F, capMorph);
        // The first two lobes sit above centre as a widening cap. The third has a negative offset
        // and hangs below as a narrower stem.
        drawLobe(matrix, radius * (1.04F + breakup * 0.92F), radius * (0.30F + breakup * 0.14F), 0.0F, radius * (0.54F + breakup * 0.20F), 255, 190, 48, alpha * 0.28F);
        drawLobe(matrix, radius * (0.78F + breakup * 0.38F), radius * (0.46F + breakup * 0.20F), 0.0F, radius * (0.20F + breakup * 0.20F), 255, 128, 28, alpha * 0.18F);
        drawLobe(matrix, radius * (0.26F + breakup * 0.16F), radius * (0.70F + breakup * 0.38F), 0.0F, -radius * (0.28F + breakup * 0.34F), 255, 116, 24, alpha * 0.15F);
    }

    private static void drawSmokeTransition(Matrix4f matrix, float radius, float smokeMerge, float mergeGlow, float rise, float closeFade) {
        float alpha = smokeMerge * closeFade;
        // Rise is amplified and capped, so the smoke cap reaches full width from a rise of about
        // 0.85 onward; a rise of 0.5 gives 0.59.
        float cap = Mth.clamp(rise * 1.18F, 0.0F, 1.0F);
        float breakup = smoothstep(0.28F, 0.92F, smokeMerge);
        // The warm disc is weighted by merge glow and fades as the glow ends. The grey disc behind
        // it depends only on smoke merge.
        drawDisc(matrix, radius * (0.60F + smokeMerge * 0.42F), 255, 170, 40, alpha * mergeGlow * 0.12F);
        drawDisc(matrix, radius * (0.62F + smokeMerge * 0.38F), 130, 116, 96, alpha * 0.14F);
        drawLobe(matrix, radius * (0.86F + breakup * 0.28F), radius * 0.50F, 0.0F, radius * (0.10F + smokeMerge * 0.20F), 230, 164, 76, alpha * (0.18F + mergeGlow * 0.18F));
        drawLobe(matrix, radius * (1.10F + cap * 0.82F), radius * (0.32F + breakup * 0.16F), 0.0F, radius * (0.46F + smokeMerge * 0.44F), 104, 94, 82, alpha * 0.36F);
        // This lobe and the next are mirror images offset left and right of centre, forming the
        // spreading sides of the cloud.
        drawLobe(matrix, radius * (0.96F + cap * 0.48F), radius * 0.30F, -radius * (0.44F + cap * 0.46F), radius * (0.34F + smokeMerge * 0.28F), 72, 68, 64, alpha * 0.30F);
        drawLobe(matrix, radius * (0.96F + cap * 0.48F), radius * 0.30F, radius * (0.44F + cap * 0.46F), radius * (0.34F + smokeMerge * 0.28F), 72, 68, 64, alpha * 0.30F);
        drawLobe(matrix, radius * (0.58F + cap * 0.24F), radius * (0.66F + breakup * 0.22F), 0.0F, -radius * (0.38F + smokeMerge * 0.28F), 54, 52, 50, alpha * 0.24F);
        drawLobe(matrix, radius * (0.38F + cap * 0.20F), radius * (0.84F + breakup * 0.40F), 0.0F, -radius * (0.88F + smokeMerge * 0.50F), 44, 42, 40, alpha * 0.16F);
    }

    /**
     * Like `drawDisc`, but the fan is an ellipse with horizontal half-width `width` and vertical
     * half-height `height`, centred at the offset. Its rim alpha is 8% of the centre alpha.
     */
    private static void drawLobe(Matrix4f matrix, float width, float height, float xOffset, float yOffset, int red, int green, int blue, float alpha) {
        if (alpha <= 0.01F || width <= 0.0F || height <= 0.0F) {
            return;
        }

        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        buffer.vertex(matrix, xOffset, yOffset, 0.0F).color(red, green, blue, (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)).endVertex();
        int edgeAlpha = (int) (Mth.clamp(alpha * 0.08F, 0.0F, 1.0F) * 255.0F);
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            double angle = Math.PI * 2.0D * i / DISC_SEGMENTS;
            float x = xOffset + (float) Math.cos(angle) * width;
            float y = yOffset + (float) Math.sin(angle) * height;
            buffer.vertex(matrix, x, y, 0.0F).color(red, green, blue, edgeAlpha).endVertex();
        }
        BufferUploader.drawWithShader(buffer.end());
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Maps the value into 0..1 between the edges and applies the cubic 3x² − 2x³. For edges
        // 0.1 and 0.3, a value of 0.2 gives x = 0.5 and a result of 0.5.
        float x = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Per-fireball state. The position, duration and clamped radius are fixed at creation. `age`
     * counts client ticks. The fade fields stay at -1 until `beginSmokeFade` runs.
     */
    private static final class Fireball {
        private final double x;
        private final double y;
        private final double z;
        private final int durationTicks;
        private final float maxRadius;
        private int age;
        private int forcedExpireTick = -1;
        private int smokeFadeTicks = -1;
        private int smokeFadeDuration;

        private Fireball(double x, double y, double z, int durationTicks, float maxRadius) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.durationTicks = durationTicks;
            this.maxRadius = maxRadius;
        }

        private double distanceToSqr(double targetX, double targetY, double targetZ) {
            double dx = x - targetX;
            double dy = y - targetY;
            double dz = z - targetZ;
            return dx * dx + dy * dy + dz * dz;
        }

        private void beginSmokeFade(int fadeTicks) {
            // A new fade only replaces the current one if it is longer than the ticks still
            // remaining. With 500 left, an 840-tick request restarts the fade; a second 840
            // request on the same tick is ignored.
            if (smokeFadeTicks >= fadeTicks) {
                return;
            }
            smokeFadeTicks = fadeTicks;
            smokeFadeDuration = fadeTicks;
            forcedExpireTick = age + fadeTicks;
        }

        private void tickSmokeFade() {
            // Counts down to 0 and stays there, so a finished fade keeps `smokeMerge` at 1 until
            // removal.
            if (smokeFadeTicks > 0) {
                smokeFadeTicks--;
            }
        }

        private float smokeMerge(float partialTick) {
            if (smokeFadeTicks < 0 || smokeFadeDuration <= 0) {
                return 0.0F;
            }
            // Elapsed fade time includes the partial tick. With duration 840, 420 ticks left and
            // partial 0, elapsed is 420, the ratio is 0.5 and the eased result is 0.5.
            float elapsed = smokeFadeDuration - Math.max(0.0F, smokeFadeTicks - partialTick);
            return smoothstep(0.0F, 1.0F, Mth.clamp(elapsed / smokeFadeDuration, 0.0F, 1.0F));
        }

        private int expireAtTick() {
            if (forcedExpireTick < 0) {
                return durationTicks;
            }
            // Example with a 1200-tick duration: a fade started at age 100 with 840 ticks expires
            // at min(1200, 940 + 200) = 1140. A fade started at age 300 expires at 1200.
            return Math.min(durationTicks, forcedExpireTick + AFTERGLOW_TICKS);
        }
    }
}
