/*
 * Client renderer that draws the neutron star orb as a spinning, pulsing copy of the
 * heart-of-a-star item instead of a custom model. It rotates and scales a pushed pose by entity
 * age plus partial tick, renders the item there, then pops the pose before handing off to the base
 * renderer.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

public final class NeutronStarOrbRenderer extends EntityRenderer<NeutronStarOrbEntity> {
    public NeutronStarOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius means the orb casts no ground shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(NeutronStarOrbEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adding the partial tick keeps spin and pulse smooth between server ticks.
        float time = entity.tickCount + partialTick;
        poseStack.pushPose();
        // Spins at 18 degrees per tick around Y and 11 degrees per tick around X, so the orb
        // tumbles instead of turning on a single axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 18.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(time * 11.0F));
        // The scale oscillates between 0.79 and 0.97.
        float pulse = 0.88F + (float) Math.sin(time * 0.65F) * 0.09F;
        poseStack.scale(pulse, pulse, pulse);

        // Drawn at full brightness instead of packedLight, so the orb glows in
        // darkness.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                NeoTechEndgame.WHITE_HOT_HEART_OF_A_STAR.get().getDefaultInstance(),
                ItemDisplayContext.FIXED,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                buffer,
                entity.level(),
                entity.getId()
        );
        poseStack.popPose();
        // Called after popPose so the base renderer's drawing is not rotated or scaled.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(NeutronStarOrbEntity entity) {
        // Points at the block atlas because the orb's look comes from item rendering, not from its
        // own texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
