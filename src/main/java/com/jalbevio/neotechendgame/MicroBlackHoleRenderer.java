/*
 * A client-side renderer with two looks, chosen by isAnchored. In flight it draws a spinning,
 * pulsing singularity item model. Once anchored, it draws a camera-facing stack of blended discs
 * forming a dark core with a coloured glow, circled by five tilted rings of small singularity
 * items. Size and opacity come from anchoredAge, using the same 55-tick growth span and 300-tick
 * fade span as the entity, so the picture tracks the pull radius and the remaining lifetime.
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
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class MicroBlackHoleRenderer extends EntityRenderer<MicroBlackHoleEntity> {
    /**
     * The item id is resolved from the registry on each render by singularityStack.
     */
    private static final ResourceLocation MI_SINGULARITY = new ResourceLocation("modern_industrialization", "singularity");

    public MicroBlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the entity.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(MicroBlackHoleEntity entity, float yaw, float tickDelta, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Fractional tick time keeps the animation smooth between game ticks.
        float time = entity.tickCount + tickDelta;
        if (entity.isAnchored()) {
            renderAnchored(entity, time, poseStack, buffer);
        } else {
            renderProjectile(entity, time, poseStack, buffer);
        }
        super.render(entity, yaw, tickDelta, poseStack, buffer, packedLight);
    }

    private void renderProjectile(MicroBlackHoleEntity entity, float time, PoseStack poseStack, MultiBufferSource buffer) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 42.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(time * 31.0F));
        // The scale oscillates between 0.56 and 0.68.
        float scale = 0.62F + Mth.sin(time * 0.7F) * 0.06F;
        poseStack.scale(scale, scale, scale);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                singularityStack(),
                ItemDisplayContext.FIXED,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                buffer,
                entity.level(),
                entity.getId()
        );
        poseStack.popPose();
    }

    private void renderAnchored(MicroBlackHoleEntity entity, float time, PoseStack poseStack, MultiBufferSource buffer) {
        // These mirror the entity's growth and fade in float form. Fade is clamped so it never
        // goes below 0.
        float growth = Mth.clamp(entity.anchoredAge() / 55.0F, 0.0F, 1.0F);
        float fade = 1.0F - Mth.clamp(entity.anchoredAge() / 300.0F, 0.0F, 1.0F);
        // The core scale grows from 0.72 to 2.2, plus a slight pulse.
        float coreScale = 0.72F + growth * 1.48F + Mth.sin(time * 0.30F) * 0.045F;
        renderVoidSphere(poseStack, buffer, coreScale, growth, fade, time);

        for (int ring = 0; ring < 5; ring++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(time * (1.7F + ring * 0.65F) + ring * 60.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(58.0F + ring * 21.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(time * -0.72F));
            // Ring radii step by 0.42. At full growth, ring 0 sits at 3.85 and ring 4 at 5.53.
            renderSingularityRing(entity, time, poseStack, buffer, 2.0F + growth * 1.85F + ring * 0.42F, fade, ring);
            poseStack.popPose();
        }
    }

    private void renderSingularityRing(MicroBlackHoleEntity entity, float time, PoseStack poseStack, MultiBufferSource buffer, float radius, float fade, int ring) {
        ItemStack stack = singularityStack();
        // The rings hold 9, 12, 15, 18 and 21 items, 75 in total.
        int bits = 9 + ring * 3;
        for (int i = 0; i < bits; i++) {
            // Outer rings orbit slightly faster, since the angular speed rises with the ring
            // index.
            double angle = Math.PI * 2.0 * i / bits + time * (0.022 + ring * 0.006);
            double wobble = Math.sin(angle * 2.0 + ring) * 0.08;
            poseStack.pushPose();
            poseStack.translate(Math.cos(angle) * radius, wobble, Math.sin(angle) * radius);
            poseStack.mulPose(Axis.YP.rotationDegrees((float) (-angle * Mth.RAD_TO_DEG) + time * 22.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            // Items shrink to 65% of their size as fade reaches 0.
            float scale = (0.13F + ring * 0.025F) * (0.65F + fade * 0.35F);
            poseStack.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    stack,
                    ItemDisplayContext.FIXED,
                    LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    poseStack,
                    buffer,
                    entity.level(),
                    entity.getId() + i + ring * 31
            );
            poseStack.popPose();
        }
    }

    private void renderVoidSphere(PoseStack poseStack, MultiBufferSource buffer, float scale, float growth, float fade, float time) {
        // Flush pending batched geometry before drawing directly with RenderSystem
        if (buffer instanceof MultiBufferSource.BufferSource bufferSource) {
            bufferSource.endBatch();
        }

        // Culling is off so both faces show. Depth writes are off so the translucent discs do not
        // hide one another. The state is restored at the end of the method.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        poseStack.pushPose();
        // Rotating by the camera orientation keeps the flat discs facing the viewer.
        poseStack.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
        Matrix4f matrix = poseStack.last().pose();

        // Additive blending draws the three fading glow discs, whose edge alpha is 0 for a soft
        // falloff.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        drawVoidDisc(matrix, scale * 1.62F, 0.0F, 0.0F, 74, 10, 122, 0.20F * fade, 0.0F);
        drawVoidDisc(matrix, scale * 1.34F, 0.0F, 0.0F, 18, 78, 138, 0.16F * fade, 0.0F);
        drawVoidDisc(matrix, scale * (1.10F + Mth.sin(time * 0.19F) * 0.035F), 0.0F, 0.0F, 122, 24, 176, (0.18F + growth * 0.10F) * fade, 0.0F);

        // Normal alpha blending draws the dark core, which is not scaled by fade, so it stays
        // solid through the whole lifetime.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        drawVoidDisc(matrix, scale, 0.0F, 0.0F, 0, 0, 2, 1.0F, 0.96F);
        drawVoidDisc(matrix, scale * 0.76F, 0.0F, -scale * 0.03F, 0, 0, 0, 1.0F, 1.0F);

        // These off-centre discs, with transparent edges, give the core a soft coloured highlight.
        drawVoidDisc(matrix, scale * 0.72F, -scale * 0.19F, scale * 0.20F, 48, 16, 70, 0.22F, 0.0F);
        drawVoidDisc(matrix, scale * 0.34F, -scale * 0.21F, scale * 0.23F, 82, 42, 112, 0.16F, 0.0F);
        poseStack.popPose();

        // Restores the default render state so later drawing is not affected.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawVoidDisc(Matrix4f matrix, float radius, float offsetX, float offsetY, int red, int green, int blue, float alpha, float edgeAlphaScale) {
        // Discs that have faded out or have no size are skipped entirely.
        if (radius <= 0.0F || alpha <= 0.0F) {
            return;
        }

        // The center vertex gets the full alpha, and the rim gets alpha × edgeAlphaScale. A scale
        // of 0 gives a soft glow, and values near 1 give a solid disc.
        int centerAlpha = (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F);
        int edgeAlpha = (int) (Mth.clamp(alpha * edgeAlphaScale, 0.0F, 1.0F) * 255.0F);

        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        // A triangle fan: the center vertex first, then 41 rim vertices. The last rim vertex
        // repeats angle 0 to close the circle.
        builder.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        builder.vertex(matrix, offsetX, offsetY, 0.0F).color(red, green, blue, centerAlpha).endVertex();

        int segments = 40;
        for (int i = 0; i <= segments; i++) {
            double angle = Math.PI * 2.0 * i / segments;
            builder.vertex(
                    matrix,
                    offsetX + (float) Math.cos(angle) * radius,
                    offsetY + (float) Math.sin(angle) * radius,
                    0.0F
            ).color(red, green, blue, edgeAlpha).endVertex();
        }

        // Each disc is drawn immediately with the shader set earlier, not batched.
        BufferUploader.drawWithShader(builder.end());
    }

    private ItemStack singularityStack() {
        return BuiltInRegistries.ITEM.get(MI_SINGULARITY).getDefaultInstance();
    }

    @Override
    public ResourceLocation getTextureLocation(MicroBlackHoleEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
