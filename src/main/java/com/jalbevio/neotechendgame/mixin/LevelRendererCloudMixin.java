/*
 * Skips vanilla cloud rendering for a frame when NukeMushroomCloudClient reports that clouds
 * should be hidden near the camera.
 */
package com.jalbevio.neotechendgame.mixin;

import com.jalbevio.neotechendgame.NukeMushroomCloudClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererCloudMixin {
    /**
     * Injected at the head, so cancelling skips the whole vanilla cloud pass for that frame.
     */
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true)
    private void neotechendgame$suppressCloudsDuringNuke(
            PoseStack poseStack,
            Matrix4f projectionMatrix,
            float partialTick,
            double cameraX,
            double cameraY,
            double cameraZ,
            CallbackInfo callbackInfo
    ) {
        // Only the camera's horizontal position is passed; camera height plays no part in the
        // choice.
        if (NukeMushroomCloudClient.shouldSuppressVanillaClouds(cameraX, cameraZ)) {
            callbackInfo.cancel();
        }
    }
}
