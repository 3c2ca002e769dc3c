// Stand-in for Minecraft's LevelRenderer: outline boxes and the vanilla cloud pass (counted, not drawn).
package net.minecraft.client.renderer;

import com.jalbevio.neotechendgame.NukeMushroomCloudClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class LevelRenderer {
    private int cloudPasses;

    // The mod's LevelRendererCloudMixin cannot be applied here, so its check runs at the same point.
    public void renderClouds(PoseStack poseStack, Matrix4f projection, float partialTick, double camX, double camY, double camZ) {
        if (NukeMushroomCloudClient.shouldSuppressVanillaClouds(camX, camZ)) {
            return;
        }
        cloudPasses++;
    }

    public int cloudPasses() {
        return cloudPasses;
    }

    // Twelve edges, two vertices each, with the edge direction as normal.
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                edge(poseStack, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                edge(poseStack, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                edge(poseStack, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void edge(PoseStack poseStack, VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        float nx = (float) Math.signum(x2 - x1);
        float ny = (float) Math.signum(y2 - y1);
        float nz = (float) Math.signum(z2 - z1);
        consumer.vertex(pose.pose(), (float) x1, (float) y1, (float) z1).color(red, green, blue, alpha).normal(pose.normal(), nx, ny, nz).endVertex();
        consumer.vertex(pose.pose(), (float) x2, (float) y2, (float) z2).color(red, green, blue, alpha).normal(pose.normal(), nx, ny, nz).endVertex();
    }
}
