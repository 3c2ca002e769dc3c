/*
 * Draws the round as a bundle of scaled block models lined up with its velocity: a lens core, a
 * thinner and longer end rod through it, and two slim lens rods 0.18 to either side. Every piece
 * is rendered at full brightness with no shadow, so the light level around the round does not
 * change how it looks.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class PhaseArrayRoundRenderer extends EntityRenderer<PhaseArrayRoundEntity> {
    private final BlockRenderDispatcher blocks;

    public PhaseArrayRoundRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Client block renderer, reused for every piece each frame.
        this.blocks = Minecraft.getInstance().getBlockRenderer();
        this.shadowRadius = 0F;
    }

    @Override
    public void render(PhaseArrayRoundEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Rotation is applied once to the outer pose so all pieces share it; the inner push/pop
        // pairs keep the side offsets from leaking between rods.
        this.orientToMotion(entity, poseStack);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.28F, 0.28F, 1.08F);
        renderScaledBlock(Blocks.END_ROD.defaultBlockState(), poseStack, buffer, 0.12F, 0.12F, 1.46F);
        poseStack.pushPose();
        // The offset is along local X after rotation, so the side rods stay beside the flight
        // axis.
        poseStack.translate(0.18D, 0.0D, 0.0D);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.08F, 0.08F, 0.84F);
        poseStack.popPose();
        poseStack.pushPose();
        poseStack.translate(-0.18D, 0.0D, 0.0D);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.08F, 0.08F, 0.84F);
        poseStack.popPose();
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void orientToMotion(PhaseArrayRoundEntity entity, PoseStack poseStack) {
        Vec3 velocity = entity.getDeltaMovement();
        // For near-zero velocity no rotation is applied and the pieces stay stretched along world
        // Z.
        if (velocity.lengthSqr() < 0.001D) {
            return;
        }
        double horizontal = velocity.horizontalDistance();
        // Yaw from atan2(x, z) turns local +Z toward the horizontal heading, so velocity (1, 0, 0)
        // gives 90°. The negated pitch tilts it, so straight-up velocity turns +Z to +Y and the
        // long Z axis of each piece follows the motion.
        poseStack.mulPose(Axis.YP.rotationDegrees((float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG)));
        poseStack.mulPose(Axis.XP.rotationDegrees((float) (-Mth.atan2(velocity.y, horizontal) * Mth.RAD_TO_DEG)));
    }

    private void renderScaledBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, float scaleX, float scaleY, float scaleZ) {
        poseStack.pushPose();
        poseStack.scale(scaleX, scaleY, scaleZ);
        // Translating after scaling centres the unit block model on the entity, so each piece is
        // scaled about the round's position.
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        this.blocks.renderSingleBlock(state, poseStack, buffer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(PhaseArrayRoundEntity entity) {
        // All pieces are block models, so the block atlas is the texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
