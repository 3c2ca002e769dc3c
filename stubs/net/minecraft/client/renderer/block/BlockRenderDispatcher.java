// Stand-in for Minecraft's BlockRenderDispatcher: every block is drawn as a plain unit cube (24 vertices).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    // Per face: normal, then four corners of the unit cube.
    private static final float[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}
    };

    /**
     * Ignores the block's model and render shape, so even air, which the game skips as invisible,
     * gets the cube, with plain 0-1 UVs rather than atlas sprite ones.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        VertexConsumer consumer = buffer.getBuffer(ItemBlockRenderTypes.getChunkRenderType(state));
        PoseStack.Pose pose = poseStack.last();
        for (float[] face : FACES) {
            for (int corner = 0; corner < 4; corner++) {
                int i = 3 + corner * 3;
                consumer.vertex(pose.pose(), face[i], face[i + 1], face[i + 2])
                        .color(255, 255, 255, 255)
                        .uv(corner == 1 || corner == 2 ? 1.0F : 0.0F, corner >= 2 ? 1.0F : 0.0F)
                        .overlayCoords(packedOverlay)
                        .uv2(packedLight)
                        .normal(pose.normal(), face[0], face[1], face[2])
                        .endVertex();
            }
        }
    }
}
