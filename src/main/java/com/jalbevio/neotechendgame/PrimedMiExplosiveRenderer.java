package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the primed MI explosive as its own block, the way primed TNT looks: it swells over the
 * last 10 ticks of the fuse and flashes white every 5 ticks.
 */
public final class PrimedMiExplosiveRenderer extends EntityRenderer<PrimedMiExplosiveEntity> {
    private final BlockRenderDispatcher blocks;

    public PrimedMiExplosiveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = Minecraft.getInstance().getBlockRenderer();
        // Same ground shadow as a full block.
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(PrimedMiExplosiveEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Scaling happens around the block's centre, half a block above the entity's feet.
        poseStack.translate(0.0D, 0.5D, 0.0D);
        // Ticks left, smoothed between ticks. Below 10, the block grows up to 30% larger, slowly
        // at first: with 5 ticks left it is 1 + 0.5^4 * 0.3, about 1.02.
        float fuseLeft = entity.getFuse() - partialTick + 1.0F;
        if (fuseLeft < 10.0F) {
            float progress = Mth.clamp(1.0F - fuseLeft / 10.0F, 0.0F, 1.0F);
            float scale = 1.0F + progress * progress * progress * progress * 0.3F;
            poseStack.scale(scale, scale, scale);
        }
        // Shifts the unit block so its centre, not its corner, sits on that point.
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        // White for 5 ticks, plain for the next 5.
        int overlay = entity.getFuse() / 5 % 2 == 0 ? OverlayTexture.pack(OverlayTexture.u(1.0F), 10) : OverlayTexture.NO_OVERLAY;
        this.blocks.renderSingleBlock(entity.getBlockState(), poseStack, buffer, packedLight, overlay);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(PrimedMiExplosiveEntity entity) {
        // The model comes from the block renderer, so the block atlas is the texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
