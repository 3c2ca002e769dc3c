// Stand-in for Minecraft's LevelRenderer: a level frame (entities, block entities, render stages, clouds), outline boxes; clouds counted, not drawn.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.jalbevio.neotechendgame.NukeMushroomCloudClient;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    private int cloudPasses;
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    // The game's order: entities and block entities in range through their registered renderers, the render
    // stages, the clouds. The pose is camera-relative world space (nothing is projected) and every light is
    // full bright. Each renderer's batch is ended at once, so the result tells what each entity and block
    // entity drew.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Object, List<BufferBuilder.RenderedBuffer>> renderLevel(ClientLevel level, Camera camera, float partialTick, MultiBufferSource.BufferSource buffers) {
        if (entityRenderers == null) {
            // Renderers are built on the first frame here; the game builds them when resources
            // reload.
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        Map<Object, List<BufferBuilder.RenderedBuffer>> drawn = new LinkedHashMap<>();
        for (Entity entity : level.entitiesForRendering()) {
            EntityRenderer renderer = entityRenderers.get(entity.getType());
            // Only distance decides here; the game also culls entities outside the view frustum.
            if (renderer != null && entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cam))) {
                drawn.put(entity, draw(buffers, poseStack, entity.position().subtract(cam),
                        () -> renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT)));
            }
        }
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(blockEntity.getType());
            Vec3 corner = Vec3.atLowerCornerOf(blockEntity.getBlockPos());
            if (renderer != null && Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(cam) < Math.pow(renderer.getViewDistance(), 2)) {
                drawn.put(blockEntity, draw(buffers, poseStack, corner.subtract(cam),
                        () -> renderer.render(blockEntity, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY)));
            }
        }
        // Every stage is posted back to back after entities and block entities here; the game
        // posts each stage at its own point between its drawing passes.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, partialTick));
        }
        renderClouds(poseStack, new Matrix4f(), partialTick, cam.x, cam.y, cam.z);
        return drawn;
    }

    private static List<BufferBuilder.RenderedBuffer> draw(MultiBufferSource.BufferSource buffers, PoseStack poseStack, Vec3 at, Runnable render) {
        int from = BufferUploader.draws().size();
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        render.run();
        poseStack.popPose();
        buffers.endBatch();
        return List.copyOf(BufferUploader.draws().subList(from, BufferUploader.draws().size()));
    }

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
