// Stand-in for Minecraft's BlockEntityRenderer: what a block entity renderer implements.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /**
     * Matches the game's default of 64, but nothing here checks distance against it, unlike the
     * game's shouldRender default.
     */
    default int getViewDistance() {
        return 64;
    }
}
