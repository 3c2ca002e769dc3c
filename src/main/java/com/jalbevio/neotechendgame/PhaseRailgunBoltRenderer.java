/*
 * Draws the bolt on the client from block models instead of a textured quad: a long thin end rod
 * core, a short lens body and two slender lens fins beside it. The pose is first turned to face
 * the bolt's velocity, then each part is scaled about its own centre and drawn full-bright with no
 * shadow. The texture location is the block atlas because all of the geometry comes from block
 * models.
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

public final class PhaseRailgunBoltRenderer extends EntityRenderer<PhaseRailgunBoltEntity> {
    private final BlockRenderDispatcher blocks;

    public PhaseRailgunBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The block dispatcher is fetched once; the shadow radius of zero turns off the ground
        // shadow.
        this.blocks = Minecraft.getInstance().getBlockRenderer();
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(
            PhaseRailgunBoltEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // The outer push/pop keeps the motion rotation limited to the bolt's parts, so
        // super.render gets the pose without it.
        poseStack.pushPose();
        orientToMotion(entity, poseStack);
        renderScaledBlock(Blocks.END_ROD.defaultBlockState(), poseStack, buffer, 0.14F, 0.14F, 1.8F);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.22F, 0.22F, 0.46F);
        poseStack.pushPose();
        // The fins sit 0.22 to each side and 0.18 back in the rotated frame, so they follow the
        // heading; each offset is wrapped in its own push/pop so they don't add up.
        poseStack.translate(0.22D, 0.0D, -0.18D);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.08F, 0.08F, 0.72F);
        poseStack.popPose();
        poseStack.pushPose();
        poseStack.translate(-0.22D, 0.0D, -0.18D);
        renderScaledBlock(NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), poseStack, buffer, 0.08F, 0.08F, 0.72F);
        poseStack.popPose();
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void orientToMotion(PhaseRailgunBoltEntity entity, PoseStack poseStack) {
        Vec3 velocity = entity.getDeltaMovement();
        // A near-zero velocity leaves the default orientation rather than taking the angles of a
        // zero vector.
        if (velocity.lengthSqr() < 0.001D) {
            return;
        }
        double horizontal = velocity.horizontalDistance();
        // Yaw from the horizontal direction, then pitch from the climb angle.
        poseStack.mulPose(Axis.YP.rotationDegrees((float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG)));
        // Straight-up flight gives a horizontal distance of 0 and a pitch of -90 degrees; level
        // flight gives 0.
        poseStack.mulPose(Axis.XP.rotationDegrees((float) (-Mth.atan2(velocity.y, horizontal) * Mth.RAD_TO_DEG)));
    }

    private void renderScaledBlock(
            BlockState state,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float scaleX,
            float scaleY,
            float scaleZ
    ) {
        poseStack.pushPose();
        poseStack.scale(scaleX, scaleY, scaleZ);
        // Scaling first and then moving by half a block centres the 0..1 model on the origin, e.g.
        // a Z scale of 1.8 makes the core run from -0.9 to 0.9.
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        // FULL_BRIGHT ignores the entity's packedLight, so the bolt looks lit even in darkness.
        blocks.renderSingleBlock(
                state,
                poseStack,
                buffer,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY
        );
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(PhaseRailgunBoltEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
