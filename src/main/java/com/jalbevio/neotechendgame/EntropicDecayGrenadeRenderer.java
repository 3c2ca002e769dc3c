/*
 * Draws a thrown grenade on the client as the grenade item's default stack, spinning around two
 * axes at 0.6 scale. The time value (ticks plus partialTick) drives both rotation angles. The item
 * transforms sit between a push and a pop on the pose stack, so the base renderer's own drawing is
 * not affected by them.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws the thrown grenade as its item, tumbling end over end.
 */
public final class EntropicDecayGrenadeRenderer extends EntityRenderer<EntropicDecayGrenadeEntity> {
    public EntropicDecayGrenadeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow under the small grenade.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(EntropicDecayGrenadeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adding partialTick keeps the tumble smooth between ticks.
        float time = entity.tickCount + partialTick;
        poseStack.pushPose();
        // The two axes turn at different rates, which gives the tumbling look; at time 20 that is
        // 280 degrees around Y and 540 around X.
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 14.0F));
        // This rotation is applied in the frame already turned around Y, so its axis swings with
        // the yaw spin.
        poseStack.mulPose(Axis.XP.rotationDegrees(time * 27.0F));
        // A uniform scale, so it shrinks the item without changing the shape of the spin.
        poseStack.scale(0.6F, 0.6F, 0.6F);
        // Lit by the world, unlike the glowing orb.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                NeoTechEndgame.ENTROPIC_DECAY_GRENADE.get().getDefaultInstance(),
                ItemDisplayContext.FIXED,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                buffer,
                entity.level(),
                entity.getId()
        );
        // The pop must match the push before super.render runs; otherwise the rotation and scale
        // would carry into the base drawing and beyond this call.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(EntropicDecayGrenadeEntity entity) {
        // The model is drawn by the item renderer, so this value plays no part in the grenade's
        // own textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
