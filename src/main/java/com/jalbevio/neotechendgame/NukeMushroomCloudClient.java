/*
 * Draws mushroom clouds on the client as hundreds of camera-facing soft discs. begin adds a Cloud
 * whose puffs are generated from a seed derived from its position, tick ages every cloud and
 * removes it once its duration has passed, and the after-particles render stage draws every cloud
 * into one triangle batch. Per frame, renderCloud turns the cloud's age into shared shape values
 * (cap radius, height, thickness, stem spread). drawPuff then places each puff by its type, thins
 * it with fireballSmokeBlend, and emits a disc. The static CLOUDS list is the only state and is
 * read or changed by begin, tick, render and shouldSuppressVanillaClouds.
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
import java.util.Random;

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

@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NukeMushroomCloudClient {
    /**
     * Each disc is 8 triangles, so 24 vertices per puff.
     */
    private static final int DISC_SEGMENTS = 8;
    /**
     * Puff kinds, checked in drawPuff and Puff.create. The Cloud constructor creates them in the
     * order stem, underside, cap, rim.
     */
    private static final int TYPE_STEM = 0;
    private static final int TYPE_CAP = 1;
    private static final int TYPE_RIM = 2;
    private static final int TYPE_UNDERSIDE = 3;
    /**
     * Written as seconds times 20 ticks: 2400 ticks. It is used only to time the fireball volume
     * that fireballSmokeBlend clears smoke from.
     */
    private static final float FIREBALL_CLIENT_DURATION_TICKS = 120.0f * 20.0f;
    private static final float FIREBALL_CLEAR_RISE_BLOCKS = 96.0f;
    private static final float FIREBALL_CLEAR_MAX_RADIUS = 58.0f;
    /**
     * Birth windows in ticks: the plume grows in from 240 to 600 and the cap from 560 to 1440.
     */
    private static final float PLUME_BIRTH_START_TICKS = 12.0f * 20.0f;
    private static final float PLUME_BIRTH_END_TICKS = 30.0f * 20.0f;
    private static final float CAP_BIRTH_START_TICKS = 28.0f * 20.0f;
    private static final float CAP_BIRTH_END_TICKS = 72.0f * 20.0f;
    /**
     * Live clouds. Entries leave only through tick expiry or the clears done when no level (or, in
     * render, no player) exists.
     */
    private static final List<Cloud> CLOUDS = new ArrayList<>();

    private NukeMushroomCloudClient() {
    }

    /**
     * Minimums are enforced: a 600-tick, radius-50 request becomes 1200 ticks and radius 120. Two
     * calls at the same position add two clouds with identical puffs, because the seed comes from
     * the position.
     */
    public static void begin(double x, double y, double z, int durationTicks, float maxRadius, float maxHeight) {
        CLOUDS.add(new Cloud(x, y, z, Math.max(1_200, durationTicks), Math.max(120.0f, maxRadius), Math.max(180.0f, maxHeight)));
    }

    public static boolean shouldSuppressVanillaClouds(double cameraX, double cameraZ) {
        for (Cloud cloud : CLOUDS) {
            // The radius is at least 620 blocks: maxRadius 120 gives 420, so 620 is used, while
            // maxRadius 200 gives 700. Only horizontal distance counts, compared squared to avoid
            // a square root.
            double suppressionRadius = Math.max(620.0D, cloud.maxRadius * 3.5D);
            double xDistance = cameraX - cloud.x;
            double zDistance = cameraZ - cloud.z;
            if (xDistance * xDistance + zDistance * zDistance <= suppressionRadius * suppressionRadius) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Aging happens once per tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END || CLOUDS.isEmpty()) {
            return;
        }
        if (Minecraft.getInstance().level == null) {
            // The client ticks with no level after leaving a world: leftover clouds are dropped so
            // they do not reappear in the next world.
            CLOUDS.clear();
            return;
        }

        Iterator<Cloud> iterator = CLOUDS.iterator();
        while (iterator.hasNext()) {
            Cloud cloud = iterator.next();
            cloud.age++;
            // Age runs up to durationTicks while drawn and the cloud is removed on the tick it
            // exceeds it. The iterator is used so removal is allowed mid-loop.
            if (cloud.age > cloud.durationTicks) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawn after particles so the discs blend over them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || CLOUDS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            CLOUDS.clear();
            return;
        }

        // Depth writes are turned off so overlapping translucent discs do not hide each other, and
        // culling is off so winding order does not matter.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        // All clouds share one buffer and one draw, so begin and end must stay paired around the
        // loop.
        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        for (Cloud cloud : CLOUDS) {
            renderCloud(event, poseStack, camera, buffer, cloud);
        }
        BufferUploader.drawWithShader(buffer.end());

        // Restores the render state changed above for later rendering.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderCloud(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camera, BufferBuilder buffer, Cloud cloud) {
        float partial = event.getPartialTick();
        // Fractional age, so shape values move smoothly between ticks.
        float age = cloud.age + partial;
        float life = Mth.clamp(age / cloud.durationTicks, 0.0f, 1.0f);
        // Example: at age 420, plumeStage is smoothstep of (420-240)/(600-240) = 0.5, which is
        // 0.5.
        float plumeStage = smoothstep(PLUME_BIRTH_START_TICKS, PLUME_BIRTH_END_TICKS, age);
        float stemBirth = smoothstep(PLUME_BIRTH_START_TICKS, 39.0f * 20.0f, age);
        float capBirth = smoothstep(CAP_BIRTH_START_TICKS, CAP_BIRTH_END_TICKS, age);
        float undersideBirth = smoothstep(33.0f * 20.0f, 80.0f * 20.0f, age);
        float rimBirth = smoothstep(46.0f * 20.0f, 98.0f * 20.0f, age);
        // hotCrown rises between 400 and 1060 ticks and falls away between 1380 and 2500, giving a
        // temporary swelling and brightening of the cap.
        float hotCrown = smoothstep(20.0f * 20.0f, 53.0f * 20.0f, age) * (1.0f - smoothstep(69.0f * 20.0f, 125.0f * 20.0f, age));
        // updraft and mature use powers below 1, so they climb fast early and flatten later.
        float updraft = (float) Math.pow(Mth.clamp(age / (135.0f * 20.0f), 0.0f, 1.0f), 0.72);
        float mature = (float) Math.pow(Mth.clamp((age - 27.0f * 20.0f) / (180.0f * 20.0f), 0.0f, 1.0f), 0.68);
        // The last 28% of life fades out: with a 1200-tick duration, fading starts at tick 864.
        float fade = 1.0f - smoothstep(0.72f, 1.0f, life);

        // At age 0 every term but 0.004 is zero, so a radius-120 cloud starts with a cap about
        // 0.48 blocks wide.
        float capRadius = cloud.maxRadius * (0.004f + hotCrown * 0.055f + capBirth * 0.34f + mature * 0.52f);
        // At full updraft with maxHeight 180, the cap sits at y+116 plus up to 20 from hotCrown.
        float capY = (float) cloud.y + 70.0f + hotCrown * 20.0f + updraft * (cloud.maxHeight - 134.0f);
        float capThickness = 6.0f + hotCrown * 8.0f + capBirth * 30.0f + mature * 58.0f;
        // The stem stops just under the cap's middle and is never shorter than 24 blocks.
        float stemHeight = Math.max(24.0f, capY - (float) cloud.y - capThickness * 0.55f);
        float stemSpread = 0.06f + capBirth * 0.28f + mature * 0.46f;

        for (Puff puff : cloud.puffs) {
            drawPuff(event, poseStack, camera, buffer, cloud, puff, age, plumeStage, stemBirth, capBirth, undersideBirth, rimBirth, hotCrown, fade, capRadius, capY, capThickness, stemHeight, stemSpread);
        }
    }

    private static void drawPuff(
            RenderLevelStageEvent event,
            PoseStack poseStack,
            Vec3 camera,
            BufferBuilder buffer,
            Cloud cloud,
            Puff puff,
            float age,
            float plumeStage,
            float stemBirth,
            float capBirth,
            float undersideBirth,
            float rimBirth,
            float hotCrown,
            float fade,
            float capRadius,
            float capY,
            float capThickness,
            float stemHeight,
            float stemSpread
    ) {
        float x;
        float y;
        float z;
        float radius;
        float alpha;
        int gray;

        if (puff.type == TYPE_STEM) {
            float h = puff.height;
            // Spread grows with h squared, so the stem flares toward the top: h=1 with stemSpread
            // 0.06 gives 3.2+1.32 = 4.52 times radial.
            float localRadius = (3.2f + h * h * 22.0f * stemSpread) * puff.radial;
            x = (float) cloud.x + Mth.cos(puff.angle) * localRadius;
            z = (float) cloud.z + Mth.sin(puff.angle) * localRadius;
            y = (float) cloud.y + 5.0f + h * stemHeight + puff.yJitter * (4.0f + h * 8.0f);
            radius = puff.size * (0.72f + h * 1.15f) * (0.7f + stemSpread * 0.46f);
            alpha = puff.alpha * 0.30f * stemBirth * plumeStage * fade;
            gray = 86 + (int) (puff.shade * 44.0f);
        } else if (puff.type == TYPE_CAP) {
            // hotCrown lets cap puffs show at up to 70% before capBirth has started.
            float capPresence = Math.max(hotCrown * 0.70f, capBirth);
            float radial = capRadius * (0.06f + puff.radial * (0.40f + capBirth * 0.38f));
            // Inner puffs (small radial) are lifted more, forming a dome.
            float dome = (1.0f - puff.radial) * capThickness * 0.48f;
            x = (float) cloud.x + Mth.cos(puff.angle) * radial;
            z = (float) cloud.z + Mth.sin(puff.angle) * radial;
            y = capY + puff.yJitter * capThickness * 0.34f + dome;
            radius = puff.size * (1.15f + puff.radial * 0.95f) * (0.80f + capRadius / cloud.maxRadius * 0.34f);
            alpha = puff.alpha * 0.64f * capPresence * fade;
            gray = 118 + (int) (puff.shade * 62.0f) + (int) (hotCrown * 18.0f);
        } else if (puff.type == TYPE_RIM) {
            // Up to 8% radial wobble, driven by angle, whole-tick age and the puff's own phase.
            float ripple = 1.0f + Mth.sin(puff.angle * 5.0f + cloud.age * 0.018f + puff.phase) * 0.08f;
            float radial = capRadius * (0.58f + rimBirth * 0.22f + puff.radial * (0.16f + rimBirth * 0.20f)) * ripple;
            x = (float) cloud.x + Mth.cos(puff.angle) * radial;
            z = (float) cloud.z + Mth.sin(puff.angle) * radial;
            y = capY - capThickness * 0.10f + puff.yJitter * capThickness * 0.30f;
            radius = puff.size * (1.50f + puff.radial * 0.90f);
            alpha = puff.alpha * 0.82f * rimBirth * fade;
            gray = 104 + (int) (puff.shade * 58.0f) + (int) (hotCrown * 10.0f);
        } else {
            float radial = capRadius * (0.14f + puff.radial * (0.28f + undersideBirth * 0.28f));
            x = (float) cloud.x + Mth.cos(puff.angle) * radial;
            z = (float) cloud.z + Mth.sin(puff.angle) * radial;
            // Underside puffs hang between 0.42 and 0.70 cap thicknesses below the cap centre.
            y = capY - capThickness * (0.42f + puff.height * 0.28f) + puff.yJitter * capThickness * 0.16f;
            radius = puff.size * (1.05f + puff.radial * 0.64f);
            alpha = puff.alpha * 0.56f * undersideBirth * fade;
            gray = 66 + (int) (puff.shade * 38.0f);
        }

        alpha *= fireballSmokeBlend(cloud, x, y, z, radius, age, puff.type);
        // Puffs nearly cleared by the fireball, or already faded, are skipped before any distance
        // work.
        if (alpha <= 0.015f) {
            return;
        }

        float distance = (float) Math.sqrt(camera.distanceToSqr(x, y, z));
        // Puffs beyond 1500 blocks from the camera are not drawn.
        if (distance > 1_500.0f) {
            return;
        }

        // Close puffs dim down to 48%: radius 10 uses a divisor of 18, so a puff 9 blocks away
        // gets 0.5.
        float closeFade = Mth.clamp(distance / Math.max(18.0f, radius * 1.45f), 0.48f, 1.0f);
        alpha *= closeFade;
        // Red and green are nudged above gray for a warm tint, and every channel is capped at 220.
        int red = Mth.clamp(gray + 8, 0, 220);
        int green = Mth.clamp(gray + 5, 0, 220);
        int blue = Mth.clamp(gray, 0, 220);

        // Billboard the disc so it always faces the camera.
        poseStack.pushPose();
        // The translation is camera-relative because the pose stack is camera-relative at this
        // stage.
        poseStack.translate(x - camera.x, y - camera.y, z - camera.z);
        poseStack.mulPose(event.getCamera().rotation());
        addDisc(buffer, poseStack.last().pose(), radius, red, green, blue, alpha);
        poseStack.popPose();
    }

    // Thins out smoke inside the early fireball volume so it doesn't cover the fireball itself.
    private static float fireballSmokeBlend(Cloud cloud, float x, float y, float z, float radius, float age, int type) {
        // dominance is 1 until tick 520 and 0 after tick 1100; once it is 0, smoke is left
        // untouched.
        float dominance = 1.0f - smoothstep(26.0f * 20.0f, 55.0f * 20.0f, age);
        if (dominance <= 0.0f) {
            return 1.0f;
        }

        float fireballLife = Mth.clamp(age / FIREBALL_CLIENT_DURATION_TICKS, 0.0f, 1.0f);
        float bloom = (float) Math.pow(smoothstep(0.02f, 0.42f, fireballLife), 0.58);
        float rise = smoothstep(0.04f, 0.76f, fireballLife);
        float fireballY = (float) cloud.y + 4.0f + rise * FIREBALL_CLEAR_RISE_BLOCKS;
        float fireballRadius = 8.0f + FIREBALL_CLEAR_MAX_RADIUS * (0.18f + bloom * 0.72f + rise * 0.10f);

        float dx = x - (float) cloud.x;
        float dy = y - fireballY;
        float dz = z - (float) cloud.z;
        float horizontal = Mth.sqrt(dx * dx + dz * dz);
        // Vertical distance is scaled by sqrt(0.72), stretching the cleared region into a taller
        // ellipsoid.
        float shapedDistance = Mth.sqrt(horizontal * horizontal + dy * dy * 0.72f);
        // 0 inside 0.7 fireball radii, reaching 1 past 1.34 radii plus a quarter of the puff's
        // radius.
        float sphereBlend = smoothstep(fireballRadius * 0.70f, fireballRadius * 1.34f + radius * 0.24f, shapedDistance);
        float columnBlend = 1.0f;

        // Stem puffs between the ground and the fireball's upper part are also cleared from a
        // column around the axis.
        if (type == TYPE_STEM && y < fireballY + fireballRadius * 0.84f && y > cloud.y - 4.0D) {
            columnBlend = smoothstep(fireballRadius * 0.52f, fireballRadius * 1.26f, horizontal);
        }

        float clearBlend = Math.min(sphereBlend, columnBlend);
        // Blends toward clearBlend by dominance: dominance 1 with clearBlend 0 gives 0, fully
        // hidden.
        return 1.0f - dominance * (1.0f - clearBlend);
    }

    private static void addDisc(BufferBuilder buffer, Matrix4f matrix, float radius, int red, int green, int blue, float alpha) {
        // The edge keeps 8% of the centre alpha for a soft falloff: alpha 0.5 gives 127 at the
        // centre and 10 at the rim.
        int centerAlpha = (int) (Mth.clamp(alpha, 0.0f, 1.0f) * 255.0f);
        int edgeAlpha = (int) (Mth.clamp(alpha * 0.08f, 0.0f, 1.0f) * 255.0f);
        // Each segment emits the centre and two rim points, building a fan out of plain
        // TRIANGLES-mode triangles.
        for (int i = 0; i < DISC_SEGMENTS; i++) {
            double a0 = Math.PI * 2.0D * i / DISC_SEGMENTS;
            double a1 = Math.PI * 2.0D * (i + 1) / DISC_SEGMENTS;
            buffer.vertex(matrix, 0.0f, 0.0f, 0.0f).color(red, green, blue, centerAlpha).endVertex();
            buffer.vertex(matrix, (float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius, 0.0f)
                    .color(red, green, blue, edgeAlpha)
                    .endVertex();
            buffer.vertex(matrix, (float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius, 0.0f)
                    .color(red, green, blue, edgeAlpha)
                    .endVertex();
        }
    }

    /**
     * Callers always pass edge1 greater than edge0. The value is clamped to 0..1 before the cubic,
     * so a value halfway between the edges returns 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float x = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    /**
     * One blast: fixed centre, limits and 388 puffs (82+62+148+96), plus an age advanced only by
     * tick.
     */
    private static final class Cloud {
        private final double x;
        private final double y;
        private final double z;
        private final int durationTicks;
        private final float maxRadius;
        private final float maxHeight;
        private final List<Puff> puffs = new ArrayList<>();
        private int age;

        private Cloud(double x, double y, double z, int durationTicks, float maxRadius, float maxHeight) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.durationTicks = durationTicks;
            this.maxRadius = maxRadius;
            this.maxHeight = maxHeight;

            Random random = new Random(seed(x, y, z));
            // Counts and call order consume the seeded random stream, so changing either reshapes
            // every later puff for the same position.
            addPuffs(random, TYPE_STEM, 82);
            addPuffs(random, TYPE_UNDERSIDE, 62);
            addPuffs(random, TYPE_CAP, 148);
            addPuffs(random, TYPE_RIM, 96);
        }

        private void addPuffs(Random random, int type, int count) {
            for (int i = 0; i < count; i++) {
                puffs.add(Puff.create(random, type));
            }
        }

        // Deterministic seed from the position, so the same blast looks the same every time.
        private static long seed(double x, double y, double z) {
            // The coordinates' bit patterns are rotated by 0, 21 and 42 so each axis lands on
            // different bits before being XORed with a fixed constant.
            long seed = Double.doubleToLongBits(x);
            seed ^= Long.rotateLeft(Double.doubleToLongBits(y), 21);
            seed ^= Long.rotateLeft(Double.doubleToLongBits(z), 42);
            seed ^= 0x9E3779B97F4A7C15L;
            return seed;
        }
    }

    /**
     * Random per-puff traits: angle and phase in [0, 2π), radial, height and shade in [0, 1),
     * yJitter in [-1, 1), alpha in [0.72, 1.0).
     */
    private static final class Puff {
        private final int type;
        private final float angle;
        private final float radial;
        private final float height;
        private final float yJitter;
        private final float size;
        private final float alpha;
        private final float shade;
        private final float phase;

        private Puff(int type, float angle, float radial, float height, float yJitter, float size, float alpha, float shade, float phase) {
            this.type = type;
            this.angle = angle;
            this.radial = radial;
            this.height = height;
            this.yJitter = yJitter;
            this.size = size;
            this.alpha = alpha;
            this.shade = shade;
            this.phase = phase;
        }

        private static Puff create(Random random, int type) {
            // Exponents below 1 push values toward 1, biasing puffs outward: 0.25 becomes about
            // 0.49, or 0.37 for rim puffs.
            float radial = (float) Math.pow(random.nextFloat(), type == TYPE_RIM ? 0.72D : 0.52D);
            float height = (float) Math.pow(random.nextFloat(), 0.74D);
            float sizeBase = switch (type) {
                case TYPE_STEM -> 5.0f + random.nextFloat() * 8.0f;
                case TYPE_UNDERSIDE -> 10.0f + random.nextFloat() * 14.0f;
                case TYPE_RIM -> 13.0f + random.nextFloat() * 18.0f;
                default -> 11.0f + random.nextFloat() * 16.0f;
            };

            // Arguments are evaluated left to right after radial, height and size, so the order of
            // the random draws here is part of the deterministic look.
            return new Puff(
                    type,
                    random.nextFloat() * Mth.TWO_PI,
                    radial,
                    height,
                    random.nextFloat() * 2.0f - 1.0f,
                    sizeBase,
                    0.72f + random.nextFloat() * 0.28f,
                    random.nextFloat(),
                    random.nextFloat() * Mth.TWO_PI
            );
        }
    }
}
