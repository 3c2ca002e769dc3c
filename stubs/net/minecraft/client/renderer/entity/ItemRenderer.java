// Stand-in for Minecraft's ItemRenderer: a non-empty stack is drawn as one flat quad (4 vertices).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final float[][] CORNERS = {{-0.5F, -0.5F}, {0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}};

    /**
     * Ignores display context, level, seed and the item's model, always using the translucent
     * type; the game draws the baked model for that context.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        VertexConsumer consumer = buffer.getBuffer(RenderType.translucent());
        PoseStack.Pose pose = poseStack.last();
        for (float[] corner : CORNERS) {
            consumer.vertex(pose.pose(), corner[0], corner[1], 0.0F)
                    .color(255, 255, 255, 255)
                    .uv(corner[0] + 0.5F, 0.5F - corner[1])
                    .overlayCoords(packedOverlay)
                    .uv2(packedLight)
                    .normal(pose.normal(), 0.0F, 0.0F, 1.0F)
                    .endVertex();
        }
    }
}
