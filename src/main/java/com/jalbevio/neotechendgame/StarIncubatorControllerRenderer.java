/*
 * Draws a multiblock incubator around its controller each frame: a fixed shell of scaled block
 * models, then either a floating idle core or, while the machine is active, a set of animated
 * effects centered on the chamber. Every piece is placed by pushing and popping the shared
 * PoseStack, so each helper leaves the transform as it found it. Block and item geometry goes
 * through the MultiBufferSource. The glowing discs and beams are drawn immediately with additive
 * blending, so those methods flush the batched buffer first and restore render state afterward.
 * Animation runs on one time value in ticks, and build progress picks the sizes, colors and item
 * variants.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Renders the assembled incubator as a sealed high-energy-physics machine. */
public final class StarIncubatorControllerRenderer
        implements BlockEntityRenderer<StarIncubatorControllerBlockEntity> {

    /**
     * Taken once per renderer instance from the client singleton; every scaled block and rod is
     * drawn through it.
     */
    private final BlockRenderDispatcher blocks =
            Minecraft.getInstance().getBlockRenderer();

    /**
     * The provider context is not used; the field above gets its dispatcher straight from the
     * client.
     */
    public StarIncubatorControllerRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void render(
            StarIncubatorControllerBlockEntity blockEntity,
            float partialTicks,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        // An unformed structure draws nothing at all, not even the shell.
        if (!blockEntity.isFormed()) return;

        Minecraft minecraft = Minecraft.getInstance();
        // Game time plus the partial tick gives a smooth value in ticks. With no level loaded only
        // the partial tick is used, so animations stay near their starting phase.
        float time = minecraft.level == null
                ? partialTicks
                : minecraft.level.getGameTime() + partialTicks;
        float progress = blockEntity.progressFraction();
        Vec3 center = blockEntity.chamberCenter();
        // The pose arrives at the controller block's corner, so the chamber center minus that
        // corner moves the origin onto the chamber center. Every coordinate in the helpers below
        // is relative to that point.
        Vec3 origin = Vec3.atLowerCornerOf(blockEntity.getBlockPos());
        pose.pushPose();
        pose.translate(center.x - origin.x, center.y - origin.y, center.z - origin.z);
        // The shell is drawn in both states; only the crown's spin speed and the roof lightning
        // depend on the active flag.
        renderMachineShell(pose, buffers, time, blockEntity.isActive());
        if (blockEntity.isActive()) {
            // Order matters: the stabilization effects and the heart each flush the buffer source
            // when they can, then draw directly, so the polyhedra and fireballs queued before them
            // are drawn at that flush.
            renderPlatonicContainment(pose, buffers, time, progress);
            renderMiniFireballs(pose, buffers, time, progress);
            renderNuclearStabilizationEffects(pose, buffers, time, progress);
            renderHeart(pose, buffers, time, progress);
        } else {
            renderIdlePedestal(pose, buffers, time);
        }
        // Balances the push above so the caller's pose is unchanged.
        pose.popPose();
    }

    /**
     * Builds the housing from nested boxes measured from the chamber center, about 8.8 blocks wide
     * at the base (-4.42 to 4.42). The block states are looked up again on every frame.
     */
    private void renderMachineShell(
            PoseStack pose,
            MultiBufferSource buffers,
            float time,
            boolean active) {
        BlockState casing = NeoTechEndgame.STAR_INCUBATOR_CASING.get().defaultBlockState();
        BlockState glass = NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get().defaultBlockState();
        BlockState pedestal = NeoTechEndgame.STAR_INCUBATOR_PEDESTAL.get().defaultBlockState();
        BlockState controller =
                NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get().defaultBlockState();
        BlockState darkFrame = Blocks.RESPAWN_ANCHOR.defaultBlockState();
        BlockState voidFrame = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        // These three come from the block registry by path under a fixed namespace, not from this
        // mod's own entries.
        BlockState lead = block("lead_block");
        BlockState quantum = block("quantum_machine_casing");
        BlockState cable = block("superconductor_cable");

        // Layered foundation slabs with a cross of superconductor cable under the pedestal.
        renderScaledBlock(pose, buffers, lead, -4.42, -2.62, -4.42, 8.84f, 0.18f, 8.84f);
        // Each slab is narrower than the one below and begins about where it ends. Lead spans y
        // -2.62 to -2.44, the dark frame -2.46 to -2.18 and the casing -2.18 to -1.94, so the
        // layers stack with small overlaps.
        renderScaledBlock(pose, buffers, darkFrame, -4.20, -2.46, -4.20, 8.4f, 0.28f, 8.4f);
        renderScaledBlock(pose, buffers, casing, -3.92, -2.18, -3.92, 7.84f, 0.24f, 7.84f);
        renderScaledBlock(pose, buffers, voidFrame, -3.42, -1.94, -3.42, 6.84f, 0.10f, 6.84f);
        renderScaledBlock(pose, buffers, quantum, -3.18, -1.83, -3.18, 6.36f, 0.08f, 6.36f);

        // Both cable rails are centered on the axes (-0.08 plus half of 0.16 is 0) and cross under
        // the pedestal.
        renderFrameRail(pose, buffers, cable, -3.35, -1.73, -0.08, 6.70f, 0.14f, 0.16f);
        renderFrameRail(pose, buffers, cable, -0.08, -1.73, -3.35, 0.16f, 0.14f, 6.70f);
        // The pedestal top is at -1.04, and the controller slab runs from -1.03 to -0.79, just
        // below where the idle core floats.
        renderScaledBlock(pose, buffers, pedestal, -0.82, -1.82, -0.82, 1.64f, 0.78f, 1.64f);
        renderScaledBlock(pose, buffers, controller, -0.52, -1.03, -0.52, 1.04f, 0.24f, 1.04f);

        // Four reinforced structural columns at the corners.
        for (int corner : new int[] { -1, 1 }) {
            for (int depth : new int[] { -1, 1 }) {
                // The two offsets mirror each other: a column starting at 3.36 with width 0.74
                // ends at 4.10, matching the column that starts at -4.10.
                double x = corner < 0 ? -4.10 : 3.36;
                double z = depth < 0 ? -4.10 : 3.36;
                renderScaledBlock(pose, buffers, darkFrame, x, -1.92, z, 0.74f, 5.12f, 0.74f);
                // Each inner layer is inset and shortened. For example, the lead core starts 0.10
                // in and is 0.20 narrower, so it stays centered inside the dark frame.
                renderScaledBlock(pose, buffers, lead, x + 0.10, -1.82, z + 0.10, 0.54f, 4.92f, 0.54f);
                renderScaledBlock(pose, buffers, casing, x + 0.18, -1.64, z + 0.18, 0.38f, 4.54f, 0.38f);
                renderScaledBlock(pose, buffers, cable, x + 0.28, -1.46, z + 0.28, 0.18f, 4.18f, 0.18f);
                // Each band is a quantum collar starting 0.10 outside the column and wider than
                // it, capped 0.23 higher by a thinner void-frame ring.
                for (double band : new double[] { -1.72, -0.16, 1.38, 2.82 }) {
                    renderScaledBlock(pose, buffers, quantum, x - 0.10, band, z - 0.10, 0.94f, 0.24f, 0.94f);
                    renderScaledBlock(pose, buffers, voidFrame, x + 0.02, band + 0.23, z + 0.02, 0.70f, 0.10f, 0.70f);
                }
                // Nodes move toward the chamber. At a negative corner the node starts 0.62 in from
                // the outer edge; at a positive one it starts 0.42 before the column, so it hangs
                // on the column's inner side.
                double insetX = corner < 0 ? x + 0.62 : x - 0.42;
                double insetZ = depth < 0 ? z + 0.62 : z - 0.42;
                for (double nodeY : new double[] { -1.10, 0.46, 2.0 }) {
                    renderColumnCircuitNode(pose, buffers, insetX, nodeY, insetZ,
                            casing, quantum, cable, glass, voidFrame);
                }
            }
        }

        // A continuous containment wall of nuclear-hardened glass panels.
        for (double span : new double[] { -2.34, 0.0, 2.34 }) {
            // Each panel is 1.76 wide and centered on span, so the three panels cover -3.22 to
            // 3.22. They leave 0.58-wide gaps at ±1.17 for the mullions, and each wall is 0.12
            // thick, between ±3.70 and ±3.82.
            renderScaledBlock(pose, buffers, glass, span - 0.88, -1.34, -3.82, 1.76f, 3.72f, 0.12f);
            renderScaledBlock(pose, buffers, glass, span - 0.88, -1.34, 3.70, 1.76f, 3.72f, 0.12f);
            renderScaledBlock(pose, buffers, glass, -3.82, -1.34, span - 0.88, 0.12f, 3.72f, 1.76f);
            renderScaledBlock(pose, buffers, glass, 3.70, -1.34, span - 0.88, 0.12f, 3.72f, 1.76f);
        }

        // Every vertical mullion is reinforced by a band of superconductors.
        for (double post : new double[] { -3.48, -1.17, 1.17, 3.48 }) {
            // Posts at ±1.17 fill the gaps between panels, and those at ±3.48 cap the wall ends.
            // Each casing post is 0.20 wide and centered on post, with a thinner cable strip set
            // further out.
            renderFrameRail(pose, buffers, casing, post - 0.10, -1.48, -3.96, 0.20f, 4.02f, 0.30f);
            renderFrameRail(pose, buffers, casing, post - 0.10, -1.48, 3.66, 0.20f, 4.02f, 0.30f);
            renderFrameRail(pose, buffers, casing, -3.96, -1.48, post - 0.10, 0.30f, 4.02f, 0.20f);
            renderFrameRail(pose, buffers, casing, 3.66, -1.48, post - 0.10, 0.30f, 4.02f, 0.20f);
            renderFrameRail(pose, buffers, cable, post - 0.04, -1.18, -4.04, 0.08f, 3.42f, 0.10f);
            renderFrameRail(pose, buffers, cable, post - 0.04, -1.18, 3.94, 0.08f, 3.42f, 0.10f);
            renderFrameRail(pose, buffers, cable, -4.04, -1.18, post - 0.04, 0.10f, 3.42f, 0.08f);
            renderFrameRail(pose, buffers, cable, 3.94, -1.18, post - 0.04, 0.10f, 3.42f, 0.08f);
        }

        // Three perimeter ring girders section the chamber into levels.
        for (double y : new double[] { -1.48, 0.28, 2.42 }) {
            // Each girder runs 7.48 from -3.74 to 3.74 and is 0.28 deep, lying across the plane of
            // the glass wall.
            renderFrameRail(pose, buffers, darkFrame, -3.74, y, -3.96, 7.48f, 0.20f, 0.28f);
            renderFrameRail(pose, buffers, darkFrame, -3.74, y, 3.68, 7.48f, 0.20f, 0.28f);
            renderFrameRail(pose, buffers, darkFrame, -3.96, y, -3.74, 0.28f, 0.20f, 7.48f);
            renderFrameRail(pose, buffers, darkFrame, 3.68, y, -3.74, 0.28f, 0.20f, 7.48f);
        }

        // Two field regulators mounted on each side wall.
        for (double sideOffset : new double[] { -2.34, 2.34 }) {
            // The flag gives the wall plane the panel lies in: true for the front and back walls
            // at z = ±4.18, false for the side walls at x = ±4.18. Opposite walls get panels at
            // different heights, -0.16 and 1.30.
            renderFieldRegulator(pose, buffers, sideOffset, -0.16, -4.18, true,
                    casing, quantum, cable, glass, voidFrame);
            renderFieldRegulator(pose, buffers, sideOffset, 1.30, 4.18, true,
                    casing, quantum, cable, glass, voidFrame);
            renderFieldRegulator(pose, buffers, -4.18, 1.30, sideOffset, false,
                    casing, quantum, cable, glass, voidFrame);
            renderFieldRegulator(pose, buffers, 4.18, -0.16, sideOffset, false,
                    casing, quantum, cable, glass, voidFrame);
        }

        // Diagonal lead braces on every wall face.
        for (int side : new int[] { -1, 1 }) {
            // On each wall the lower brace climbs from y -1.25 at ±3.46 to -0.46 at ±2.72, and the
            // upper brace descends from 2.34 to 1.58, so both lean toward the middle of the wall.
            double outer = side * 3.46;
            double inner = side * 2.72;
            renderRod(pose, buffers, lead, new Vec3(outer, -1.25, -3.99),
                    new Vec3(inner, -0.46, -3.99), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(outer, 2.34, -3.99),
                    new Vec3(inner, 1.58, -3.99), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(outer, -1.25, 3.99),
                    new Vec3(inner, -0.46, 3.99), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(outer, 2.34, 3.99),
                    new Vec3(inner, 1.58, 3.99), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(-3.99, -1.25, outer),
                    new Vec3(-3.99, -0.46, inner), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(-3.99, 2.34, outer),
                    new Vec3(-3.99, 1.58, inner), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(3.99, -1.25, outer),
                    new Vec3(3.99, -0.46, inner), 0.12f);
            renderRod(pose, buffers, lead, new Vec3(3.99, 2.34, outer),
                    new Vec3(3.99, 1.58, inner), 0.12f);
        }

        // A transparent roof pane and machined upper frame.
        renderScaledBlock(pose, buffers, glass, -3.56, 2.70, -3.56, 7.12f, 0.18f, 7.12f);
        // The lead frame runs from -4.20 to 4.20 (3.82 plus 0.38), overhanging the 7.12-wide roof
        // pane by 0.64 on each side.
        renderFrameRail(pose, buffers, lead, -4.20, 2.74, -4.20, 8.40f, 0.26f, 0.38f);
        renderFrameRail(pose, buffers, lead, -4.20, 2.74, 3.82, 8.40f, 0.26f, 0.38f);
        renderFrameRail(pose, buffers, lead, -4.20, 2.74, -4.20, 0.38f, 0.26f, 8.40f);
        renderFrameRail(pose, buffers, lead, 3.82, 2.74, -4.20, 0.38f, 0.26f, 8.40f);
        renderFrameRail(pose, buffers, darkFrame, -3.82, 3.00, -3.82, 7.64f, 0.22f, 0.30f);
        renderFrameRail(pose, buffers, darkFrame, -3.82, 3.00, 3.52, 7.64f, 0.22f, 0.30f);
        renderFrameRail(pose, buffers, darkFrame, -3.82, 3.00, -3.82, 0.30f, 0.22f, 7.64f);
        renderFrameRail(pose, buffers, darkFrame, 3.52, 3.00, -3.82, 0.30f, 0.22f, 7.64f);

        // Top maintenance rails and four gate slabs along each roof edge.
        renderFrameRail(pose, buffers, quantum, -3.34, 3.02, -0.20, 6.68f, 0.28f, 0.40f);
        renderFrameRail(pose, buffers, quantum, -0.20, 3.02, -3.34, 0.40f, 0.28f, 6.68f);
        renderFrameRail(pose, buffers, cable, -3.08, 3.31, -0.07, 6.16f, 0.14f, 0.14f);
        renderFrameRail(pose, buffers, cable, -0.07, 3.31, -3.08, 0.14f, 0.14f, 6.16f);
        // Each gate pairs a 0.64-wide quantum slab centered on gate with a 0.44 cable strip on top
        // at y 3.36, repeated on all four roof edges.
        for (double gate : new double[] { -2.55, -0.85, 0.85, 2.55 }) {
            renderScaledBlock(pose, buffers, quantum, gate - 0.32, 3.15, -4.28, 0.64f, 0.20f, 0.22f);
            renderScaledBlock(pose, buffers, cable, gate - 0.22, 3.36, -4.34, 0.44f, 0.08f, 0.10f);
            renderScaledBlock(pose, buffers, quantum, gate - 0.32, 3.15, 4.06, 0.64f, 0.20f, 0.22f);
            renderScaledBlock(pose, buffers, cable, gate - 0.22, 3.36, 4.24, 0.44f, 0.08f, 0.10f);
            renderScaledBlock(pose, buffers, quantum, -4.28, 3.15, gate - 0.32, 0.22f, 0.20f, 0.64f);
            renderScaledBlock(pose, buffers, cable, -4.34, 3.36, gate - 0.22, 0.10f, 0.08f, 0.44f);
            renderScaledBlock(pose, buffers, quantum, 4.06, 3.15, gate - 0.32, 0.22f, 0.20f, 0.64f);
            renderScaledBlock(pose, buffers, cable, 4.24, 3.36, gate - 0.22, 0.10f, 0.08f, 0.44f);
        }

        // Four aligned roof-corner capacitors feed the single containment crown.
        for (int x : new int[] { -1, 1 }) {
            for (int z : new int[] { -1, 1 }) {
                // Subtracting 0.34 centers the capacitor base on ±2.82, because the base starts
                // 0.10 before x and is 0.88 wide. For x = 1, capX is 2.48 and the base spans 2.38
                // to 3.26. The roof lightning starts from the same ±2.82 points.
                double capX = x * 2.82 - 0.34;
                double capZ = z * 2.82 - 0.34;
                renderRoofCapacitor(pose, buffers, capX, 3.24, capZ,
                        casing, quantum, cable, glass, voidFrame);
            }
        }

        // The crown uses the active flag only to pick the spin speed of its ring.
        renderContainmentCrown(pose, buffers, time, active, casing, quantum, cable, glass, voidFrame, controller);
        // Arcs are drawn only while the machine runs.
        if (active) renderRoofLightning(pose, buffers, time);
    }

    /**
     * Draws a small junction at (x, y, z): a void-frame shell around a casing core, crossed
     * quantum plates at the bottom and top, two glass windows, and a 0.70-tall vertical cable
     * passing through.
     */
    private void renderColumnCircuitNode(
            PoseStack pose,
            MultiBufferSource buffers,
            double x,
            double y,
            double z,
            BlockState casing,
            BlockState quantum,
            BlockState cable,
            BlockState glass,
            BlockState voidFrame) {
        renderScaledBlock(pose, buffers, voidFrame, x - 0.05, y - 0.05, z - 0.05,
                0.52f, 0.52f, 0.52f);
        renderScaledBlock(pose, buffers, casing, x + 0.01, y + 0.01, z + 0.01,
                0.40f, 0.40f, 0.40f);
        renderScaledBlock(pose, buffers, quantum, x - 0.09, y + 0.04, z + 0.08,
                0.60f, 0.10f, 0.26f);
        renderScaledBlock(pose, buffers, quantum, x + 0.08, y + 0.04, z - 0.09,
                0.26f, 0.10f, 0.60f);
        renderScaledBlock(pose, buffers, quantum, x - 0.09, y + 0.31, z + 0.08,
                0.60f, 0.10f, 0.26f);
        renderScaledBlock(pose, buffers, quantum, x + 0.08, y + 0.31, z - 0.09,
                0.26f, 0.10f, 0.60f);
        renderScaledBlock(pose, buffers, glass, x + 0.13, y + 0.13, z - 0.08,
                0.16f, 0.16f, 0.10f);
        renderScaledBlock(pose, buffers, glass, x - 0.08, y + 0.13, z + 0.13,
                0.10f, 0.16f, 0.16f);
        renderScaledBlock(pose, buffers, cable, x + 0.18, y - 0.13, z + 0.18,
                0.06f, 0.70f, 0.06f);
    }

    /**
     * Draws a wall-mounted panel around (x, y, z): a void-frame backing, a casing body, a quantum
     * border of four bars, a glass window and a cable cross. Both branches use the same numbers
     * with the roles of x and z swapped, and in each one the detail layers step toward the
     * negative side of the thin axis.
     */
    private void renderFieldRegulator(
            PoseStack pose,
            MultiBufferSource buffers,
            double x,
            double y,
            double z,
            boolean alongX,
            BlockState casing,
            BlockState quantum,
            BlockState cable,
            BlockState glass,
            BlockState voidFrame) {
        if (alongX) {
            renderScaledBlock(pose, buffers, voidFrame, x - 0.38, y - 0.05, z - 0.10,
                    0.76f, 0.66f, 0.20f);
            renderScaledBlock(pose, buffers, casing, x - 0.31, y + 0.02, z - 0.15,
                    0.62f, 0.52f, 0.18f);
            renderScaledBlock(pose, buffers, quantum, x - 0.44, y - 0.10, z - 0.20,
                    0.88f, 0.12f, 0.28f);
            renderScaledBlock(pose, buffers, quantum, x - 0.44, y + 0.58, z - 0.20,
                    0.88f, 0.12f, 0.28f);
            renderScaledBlock(pose, buffers, quantum, x - 0.44, y + 0.08, z - 0.20,
                    0.12f, 0.42f, 0.28f);
            renderScaledBlock(pose, buffers, quantum, x + 0.32, y + 0.08, z - 0.20,
                    0.12f, 0.42f, 0.28f);
            renderScaledBlock(pose, buffers, glass, x - 0.17, y + 0.17, z - 0.25,
                    0.34f, 0.24f, 0.12f);
            renderScaledBlock(pose, buffers, cable, x - 0.25, y + 0.46, z - 0.29,
                    0.50f, 0.06f, 0.08f);
            renderScaledBlock(pose, buffers, cable, x - 0.03, y + 0.08, z - 0.29,
                    0.06f, 0.42f, 0.08f);
        } else {
            renderScaledBlock(pose, buffers, voidFrame, x - 0.10, y - 0.05, z - 0.38,
                    0.20f, 0.66f, 0.76f);
            renderScaledBlock(pose, buffers, casing, x - 0.15, y + 0.02, z - 0.31,
                    0.18f, 0.52f, 0.62f);
            renderScaledBlock(pose, buffers, quantum, x - 0.20, y - 0.10, z - 0.44,
                    0.28f, 0.12f, 0.88f);
            renderScaledBlock(pose, buffers, quantum, x - 0.20, y + 0.58, z - 0.44,
                    0.28f, 0.12f, 0.88f);
            renderScaledBlock(pose, buffers, quantum, x - 0.20, y + 0.08, z - 0.44,
                    0.28f, 0.42f, 0.12f);
            renderScaledBlock(pose, buffers, quantum, x - 0.20, y + 0.08, z + 0.32,
                    0.28f, 0.42f, 0.12f);
            renderScaledBlock(pose, buffers, glass, x - 0.25, y + 0.17, z - 0.17,
                    0.12f, 0.24f, 0.34f);
            renderScaledBlock(pose, buffers, cable, x - 0.29, y + 0.46, z - 0.25,
                    0.08f, 0.06f, 0.50f);
            renderScaledBlock(pose, buffers, cable, x - 0.29, y + 0.08, z - 0.03,
                    0.08f, 0.42f, 0.06f);
        }
    }

    /**
     * Stacks a capacitor upward from base height y: void-frame foot, quantum plate, casing body
     * with four cable posts, quantum cap, void-frame collar, a glass tube from y + 1.02 to y +
     * 1.62, and a short cable tip. With y = 3.24 the top of the glass lands at 4.86, next to the
     * 4.84 start height of the roof arcs.
     */
    private void renderRoofCapacitor(
            PoseStack pose,
            MultiBufferSource buffers,
            double x,
            double y,
            double z,
            BlockState casing,
            BlockState quantum,
            BlockState cable,
            BlockState glass,
            BlockState voidFrame) {
        renderScaledBlock(pose, buffers, voidFrame, x - 0.10, y, z - 0.10,
                0.88f, 0.18f, 0.88f);
        renderScaledBlock(pose, buffers, quantum, x, y + 0.18, z,
                0.68f, 0.16f, 0.68f);
        renderScaledBlock(pose, buffers, casing, x + 0.10, y + 0.34, z + 0.10,
                0.48f, 0.56f, 0.48f);
        // Offsets 0.02 and 0.54 put a 0.12-wide post at each corner of the 0.68 plate, since 0.54
        // plus 0.12 is 0.66.
        for (double px : new double[] { 0.02, 0.54 }) {
            for (double pz : new double[] { 0.02, 0.54 }) {
                renderScaledBlock(pose, buffers, cable, x + px, y + 0.28, z + pz,
                        0.12f, 0.88f, 0.12f);
            }
        }
        renderScaledBlock(pose, buffers, quantum, x - 0.04, y + 0.72, z - 0.04,
                0.76f, 0.14f, 0.76f);
        renderScaledBlock(pose, buffers, voidFrame, x + 0.07, y + 0.86, z + 0.07,
                0.54f, 0.16f, 0.54f);
        renderScaledBlock(pose, buffers, glass, x + 0.18, y + 1.02, z + 0.18,
                0.32f, 0.60f, 0.32f);
        renderScaledBlock(pose, buffers, cable, x + 0.29, y + 1.62, z + 0.29,
                0.10f, 0.26f, 0.10f);
    }

    /**
     * Builds the crown on the roof's vertical axis: stacked plates, a controller-block core,
     * crossed arms out to ±1.56, four emitter towers, and a glass spire. On top sits a cap from
     * 5.94 to 6.10, which the roof arcs aim at, then a spinning ring.
     */
    private void renderContainmentCrown(
            PoseStack pose,
            MultiBufferSource buffers,
            float time,
            boolean active,
            BlockState casing,
            BlockState quantum,
            BlockState cable,
            BlockState glass,
            BlockState voidFrame,
            BlockState controller) {
        // The roof converts every capacitor into one controlled energy path.
        renderScaledBlock(pose, buffers, voidFrame, -1.02, 3.28, -1.02, 2.04f, 0.22f, 2.04f);
        renderScaledBlock(pose, buffers, quantum, -0.88, 3.50, -0.88, 1.76f, 0.16f, 1.76f);
        renderScaledBlock(pose, buffers, controller, -0.68, 3.66, -0.68, 1.36f, 0.42f, 1.36f);
        renderScaledBlock(pose, buffers, casing, -0.44, 4.08, -0.44, 0.88f, 0.66f, 0.88f);
        renderScaledBlock(pose, buffers, voidFrame, -1.56, 3.86, -0.18, 3.12f, 0.22f, 0.36f);
        renderScaledBlock(pose, buffers, voidFrame, -0.18, 3.86, -1.56, 0.36f, 0.22f, 3.12f);
        renderScaledBlock(pose, buffers, quantum, -1.30, 4.08, -0.12, 2.60f, 0.14f, 0.24f);
        renderScaledBlock(pose, buffers, quantum, -0.12, 4.08, -1.30, 0.24f, 0.14f, 2.60f);
        renderScaledBlock(pose, buffers, cable, -1.10, 4.23, -0.05, 2.20f, 0.08f, 0.10f);
        renderScaledBlock(pose, buffers, cable, -0.05, 4.23, -1.10, 0.10f, 0.08f, 2.20f);

        // Four emitter towers around the crown's central spire.
        for (int x : new int[] { -1, 1 }) {
            for (int z : new int[] { -1, 1 }) {
                // As with the capacitors, subtracting half of the 0.26 width centers each tower on
                // ±0.72.
                double towerX = x * 0.72 - 0.13;
                double towerZ = z * 0.72 - 0.13;
                renderScaledBlock(pose, buffers, quantum, towerX, 4.18, towerZ,
                        0.26f, 0.58f, 0.26f);
                renderScaledBlock(pose, buffers, glass, towerX + 0.05, 4.76, towerZ + 0.05,
                        0.16f, 0.34f, 0.16f);
            }
        }
        renderScaledBlock(pose, buffers, glass, -0.28, 4.74, -0.28, 0.56f, 0.78f, 0.56f);
        renderScaledBlock(pose, buffers, cable, -0.10, 5.52, -0.10, 0.20f, 0.42f, 0.20f);
        renderScaledBlock(pose, buffers, quantum, -0.34, 5.94, -0.34, 0.68f, 0.16f, 0.68f);

        pose.pushPose();
        pose.translate(0.0, 4.70, 0.0);
        // The translate comes before the rotation, so the ring spins about the vertical axis at
        // height 4.70. It turns 1.8 degrees per tick when active (one turn in 200 ticks) and 0.35
        // when idle.
        pose.mulPose(Axis.YP.rotationDegrees(time * (active ? 1.8f : 0.35f)));
        renderRod(pose, buffers, cable, new Vec3(-0.82, 0.0, 0.0),
                new Vec3(0.82, 0.0, 0.0), 0.07f);
        // The second rod is lowered 0.02 so the two crossing rods do not share coplanar faces.
        renderRod(pose, buffers, cable, new Vec3(0.0, -0.02, -0.82),
                new Vec3(0.0, -0.02, 0.82), 0.07f);
        for (int side : new int[] { -1, 1 }) {
            // The four 0.20 cubes are centered on the rod ends at ±0.80.
            renderScaledBlock(pose, buffers, quantum, side * 0.80 - 0.10, -0.10, -0.10,
                    0.20f, 0.20f, 0.20f);
            renderScaledBlock(pose, buffers, quantum, -0.10, -0.10, side * 0.80 - 0.10,
                    0.20f, 0.20f, 0.20f);
        }
        pose.popPose();
    }

    /**
     * Queues twelve arcs in the lines buffer, three per roof capacitor. Each runs from a capacitor
     * top at (±2.82, 4.84, ±2.82) to the crown tip at height 5.98.
     */
    private void renderRoofLightning(
            PoseStack pose, MultiBufferSource buffers, float time) {
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        Vec3 crown = new Vec3(0.0, 5.98, 0.0);
        int arcIndex = 0;
        for (int x : new int[] { -1, 1 }) {
            for (int z : new int[] { -1, 1 }) {
                Vec3 capacitor = new Vec3(x * 2.82, 4.84, z * 2.82);
                // The post-increment gives 0 to the first arc of the first capacitor and leaves
                // arcIndex at 1, so its other two arcs use seeds 18 and 32. The next capacitor
                // gets 1, 19 and 33, which keeps all twelve seeds distinct.
                renderLightningArc(pose, lines, capacitor, crown, time,
                        arcIndex++, 0.18f, 0.84f, 1.0f, 0.92f);
                // Adding 7 ticks shifts the noise step by 31.5 (7 × 4.5), so this arc re-rolls its
                // shape half a step out of phase with the first one. Adding 13 does the same for
                // the third arc. The small y offsets and different colors keep the three strands
                // apart.
                renderLightningArc(pose, lines, capacitor.add(0.0, -0.04, 0.0),
                        crown.add(0.0, 0.03, 0.0), time + 7.0f, arcIndex + 17,
                        0.62f, 0.20f, 1.0f, 0.72f);
                renderLightningArc(pose, lines, capacitor, crown, time + 13.0f,
                        arcIndex + 31, 0.92f, 0.98f, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Splits the segment from start to end into nine straight pieces. The shape changes only when
     * step (time × 4.5, floored) changes, so the arc holds still between re-rolls and then snaps
     * to a new pattern.
     */
    private void renderLightningArc(
            PoseStack pose,
            VertexConsumer lines,
            Vec3 start,
            Vec3 end,
            float time,
            int seed,
            float red,
            float green,
            float blue,
            float alpha) {
        int segments = 9;
        int step = Mth.floor(time * 4.5f);
        Vec3 previous = start;
        // The loop starts at 1 because previous already holds the start point. The last point is
        // exactly end, since jitter is skipped there, so the arc always touches both anchors.
        for (int i = 1; i <= segments; i++) {
            double progress = (double) i / segments;
            Vec3 point = start.lerp(end, progress);
            if (i < segments) {
                // The sine envelope is zero at the ends and 1 in the middle. At i = 1 it is
                // sin(π/9), about 0.34, which allows at most 0.116 of sideways jitter; near i = 4
                // or 5 it is about 0.98 and allows up to 0.34.
                double envelope = Math.sin(Math.PI * progress);
                double jitterX = lightningNoise(step, seed, i, 0) * 0.34 * envelope;
                double jitterY = lightningNoise(step, seed, i, 1) * 0.24 * envelope;
                // X and Z jitter more than Y (0.34 versus 0.24), and each axis passes its own
                // index to the noise so the three offsets differ.
                double jitterZ = lightningNoise(step, seed, i, 2) * 0.34 * envelope;
                point = point.add(jitterX, jitterY, jitterZ);
            }
            emitLightningSegment(pose, lines, previous, point, red, green, blue, alpha);
            previous = point;
        }
    }

    private void emitLightningSegment(
            PoseStack pose,
            VertexConsumer lines,
            Vec3 start,
            Vec3 end,
            float red,
            float green,
            float blue,
            float alpha) {
        // The lines render type takes a normal for each vertex; both ends get the segment's
        // direction, passed through the pose's normal matrix.
        Vec3 normal = end.subtract(start).normalize();
        PoseStack.Pose last = pose.last();
        lines.vertex(last.pose(), (float) start.x, (float) start.y, (float) start.z)
                .color(red, green, blue, alpha)
                .normal(last.normal(), (float) normal.x, (float) normal.y, (float) normal.z)
                .endVertex();
        lines.vertex(last.pose(), (float) end.x, (float) end.y, (float) end.z)
                .color(red, green, blue, alpha)
                .normal(last.normal(), (float) normal.x, (float) normal.y, (float) normal.z)
                .endVertex();
    }

    /**
     * Hashes the four integers into a repeatable value in [-1, 1]: the same step, seed, segment
     * and axis always give the same number, which keeps an arc fixed until step changes. The
     * multiplications bind before the XORs, and each int is widened to long by its long constant.
     */
    private static double lightningNoise(int step, int seed, int segment, int axis) {
        long value = step * 73428767L ^ seed * 912931L
                ^ segment * 19349663L ^ axis * 83492791L;
        value ^= value >>> 13;
        value *= 1274126177L;
        value ^= value >>> 16;
        // Only the low 16 bits are kept (0 to 65535). Dividing by 32767.5 maps them to 0 through
        // 2, and subtracting 1 gives -1 for 0 through 1 for 65535.
        return ((value & 0xFFFFL) / 32767.5) - 1.0;
    }

    /**
     * Shows the matter core item floating just above the controller slab, whose top is at -0.79,
     * while the machine is idle.
     */
    private void renderIdlePedestal(
            PoseStack pose, MultiBufferSource buffers, float time) {
        pose.pushPose();
        pose.translate(0.0, -0.72, 0.0);
        // Turns 0.45 degrees per tick, one full turn in 800 ticks, while the scale breathes
        // between 0.385 and 0.455.
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.45f));
        float scale = 0.42f + Mth.sin(time * 0.06f) * 0.035f;
        pose.scale(scale, scale, scale);
        // FULL_BRIGHT ignores world light, and the null level with the fixed seed 31 gives the
        // item model the same random choices on every frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                NeoTechEndgame.STABILIZED_MATTER_CORE.get().getDefaultInstance(),
                ItemDisplayContext.FIXED,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                pose,
                buffers,
                null,
                31);
        pose.popPose();
    }

    /**
     * Identical to renderScaledBlock with the same arguments; the separate name only marks
     * rail-shaped pieces at the call sites.
     */
    private void renderFrameRail(
            PoseStack pose,
            MultiBufferSource buffers,
            BlockState state,
            double x,
            double y,
            double z,
            float sizeX,
            float sizeY,
            float sizeZ) {
        renderScaledBlock(pose, buffers, state, x, y, z, sizeX, sizeY, sizeZ);
    }

    /**
     * Draws the central star: two nested renders of the stage item, then three camera-facing glow
     * discs, all sized from one radius and colored by progress.
     */
    private void renderHeart(
            PoseStack pose,
            MultiBufferSource buffers,
            float time,
            float progress) {
        // The radius shrinks in three linear legs: 1.48 to 0.96 over progress 0 to 0.48, then to
        // 0.66 at 0.78, then to 0.36 at 1. For progress 0.63, (0.63 - 0.48) / 0.30 is 0.5, which
        // gives 0.81.
        float radius = progress < 0.48f
                ? Mth.lerp(progress / 0.48f, 1.48f, 0.96f)
                : progress < 0.78f
                ? Mth.lerp((progress - 0.48f) / 0.30f, 0.96f, 0.66f)
                : Mth.lerp((progress - 0.78f) / 0.22f, 0.66f, 0.36f);
        // The pulse gets faster and smaller as progress rises: at 0 it swings ±0.085 around 1, at
        // 1 only ±0.05.
        float pulse = 1.0f + Mth.sin(time * (0.12f + progress * 0.15f))
                * (0.085f - progress * 0.035f);
        // The two ramps blend three colors. Orange (255, 188, 34) shows at the start. Near white
        // (255, 255, 245) shows once white is 1 and blue is still 0, for example at 0.65. Blue
        // (86, 190, 255) shows once blue reaches 1 at 0.94.
        float white = smoothstep(0.34f, 0.62f, progress);
        float blue = smoothstep(0.68f, 0.94f, progress);
        int red = (int) Mth.lerp(blue, 255, 86);
        int green = (int) Mth.lerp(blue, Mth.lerp(white, 188, 255), 190);
        int blueChannel = (int) Mth.lerp(blue, Mth.lerp(white, 34, 245), 255);
        ItemStack heart = stageHeart(progress);

        pose.pushPose();
        // Spin speed grows from 1.3 to 2.4 degrees per tick as progress goes from 0 to 1, and the
        // tilt rocks 18 ± 7 degrees about X.
        pose.mulPose(Axis.YP.rotationDegrees(time * (1.3f + progress * 1.1f)));
        pose.mulPose(Axis.XP.rotationDegrees(18.0f + Mth.sin(time * 0.035f) * 7.0f));
        pose.scale(radius * pulse, radius * pulse, radius * pulse);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                heart, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffers, null, 0);
        // These transforms stack on the first ones, so the second copy is turned a further 90
        // degrees and ends up 0.82 times the size of the first copy.
        pose.mulPose(Axis.YP.rotationDegrees(90.0f));
        pose.scale(0.82f, 0.82f, 0.82f);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                heart, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffers, null, 1);
        pose.popPose();

        // The discs are drawn immediately rather than queued, so anything still queued is flushed
        // first and drawn before them. Only a BufferSource can be flushed here, hence the type
        // check.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds each disc's color, scaled by its alpha, to what is already
        // drawn, so overlapping discs brighten instead of covering each other. Depth writes are
        // off so the translucent discs do not hide one another.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        pose.pushPose();
        // Applying the camera's rotation turns the discs' XY plane toward the viewer.
        pose.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
        Matrix4f stellarMatrix = pose.last().pose();
        // Three layers go from wide and faint to small and bright: a halo at 1.75 times the radius
        // with alpha 0.18, a body at the radius with alpha 0.78, and a white core at 0.46 times
        // the radius with alpha 0.96.
        drawStellarDisc(stellarMatrix, radius * pulse * 1.75f, red, green, blueChannel, 0.18f);
        drawStellarDisc(stellarMatrix, radius * pulse, red, green, blueChannel, 0.78f);
        drawStellarDisc(stellarMatrix, radius * pulse * 0.46f, 255, 255, 255, 0.96f);
        pose.popPose();
        // Each state change above is undone here, so the rest of the frame sees the state it
        // expects.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws ten tapering light beams from the center and six short-lived flashes. All are drawn
     * immediately with additive blending and with the depth test off, so they show through the
     * shell and the polyhedra.
     */
    private void renderNuclearStabilizationEffects(
            PoseStack pose,
            MultiBufferSource buffers,
            float time,
            float progress) {
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();
        // Uses the heart's three-color scheme with slightly different thresholds and end colors:
        // (255, 142, 32) at the start, (255, 245, 218) when fully white, and (88, 210, 255) at the
        // end.
        float white = smoothstep(0.32f, 0.66f, progress);
        float blue = smoothstep(0.67f, 0.95f, progress);
        int red = (int) Mth.lerp(blue, 255, 88);
        int green = (int) Mth.lerp(blue, Mth.lerp(white, 142, 245), 210);
        int blueChannel = (int) Mth.lerp(blue, Mth.lerp(white, 32, 218), 255);

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Matrix4f matrix = pose.last().pose();
        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        builder.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // Long narrow plasma searchlights continuously vent from the stable core.
        int beamCount = 10;
        for (int i = 0; i < beamCount; i++) {
            // Each beam starts a fixed step of about 137.5 degrees past the previous one, so
            // consecutive beams land far apart. Even beams drift one way at 0.008 radians per tick
            // and odd beams the other way at 0.006.
            double azimuth = i * 2.399963229728653 + time
                    * (i % 2 == 0 ? 0.008 : -0.006);
            // i % 5 picks one of five elevations (-0.72, -0.36, 0, 0.36 or 0.72 radians), so beams
            // i and i + 5 share an elevation but differ in azimuth. Each beam wobbles by up to
            // 0.09.
            double elevation = -0.72 + (i % 5) * 0.36
                    + Math.sin(time * 0.018 + i) * 0.09;
            Vec3 direction = new Vec3(
                    Math.cos(azimuth) * Math.cos(elevation),
                    Math.sin(elevation),
                    Math.sin(azimuth) * Math.cos(elevation)).normalize();
            // Flicker runs from 0 to 1. A beam's length therefore ranges from 1.55 + 0.55 ×
            // progress up to 0.72 longer, and its width from 0.035 to 0.07.
            double flicker = 0.5 + 0.5 * Math.sin(time * (0.17 + i * 0.004) + i * 1.37);
            double length = 1.55 + progress * 0.55 + flicker * 0.72;
            float width = 0.035f + (float) flicker * 0.035f;
            // Beams start 0.18 out from the center rather than at it.
            Vec3 start = direction.scale(0.18);
            Vec3 end = direction.scale(length);
            // Each beam is a faint wide sheath, 2.8 times the width, fading from alpha 34 to 0,
            // around a bright white core fading from 220 to 18.
            emitBeamCross(builder, matrix, start, end, width * 2.8f,
                    red, green, blueChannel, 34, 0);
            emitBeamCross(builder, matrix, start, end, width,
                    255, 255, 255, 220, 18);
        }
        // All 40 beam quads go in one draw. This draw must end before the flash loop, since
        // drawStellarDisc begins the same shared Tesselator builder.
        BufferUploader.drawWithShader(builder.end());

        // Small billboarded nuclear flashes travel across the containment volume.
        for (int i = 0; i < 6; i++) {
            // Time is split into 42-tick cycles, and each flash is visible only in the first 9
            // ticks of its cycle; starting the six flashes 7 ticks apart spreads them over the
            // cycle. For i = 1, local is 0 when time mod 42 is 35, so that flash shows from 35
            // through tick 2 of the next cycle.
            float local = positiveModulo(time + i * 7.0f, 42.0f);
            if (local >= 9.0f) continue;
            // The envelope rises from 0 to 1 at local 4.5 and falls back to 0 at 9. It drives both
            // size and alpha, so flashes fade in and out rather than pop.
            float envelope = Mth.sin(Mth.PI * local / 9.0f);
            double azimuth = i * 2.399963229728653 + time * 0.013;
            // Positions are spherical: i % 4 gives four elevations from -0.52 to 0.53 radians, and
            // i % 3 gives three radii from 0.68 to 1.02.
            double elevation = -0.52 + (i % 4) * 0.35;
            double radius = 0.68 + (i % 3) * 0.17;
            pose.pushPose();
            pose.translate(
                    Math.cos(azimuth) * Math.cos(elevation) * radius,
                    Math.sin(elevation) * radius,
                    Math.sin(azimuth) * Math.cos(elevation) * radius);
            // The translate comes first, then the camera rotation, so each flash stays at its
            // point but faces the viewer.
            pose.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
            Matrix4f flashMatrix = pose.last().pose();
            // Size grows with the envelope and slightly with progress; at the peak with progress 1
            // it is 0.18 + 0.52 = 0.70.
            float size = 0.18f + envelope * (0.38f + progress * 0.14f);
            drawStellarDisc(flashMatrix, size * 1.8f,
                    red, green, blueChannel, envelope * 0.24f);
            drawStellarDisc(flashMatrix, size, 255, 226, 128, envelope * 0.72f);
            drawStellarDisc(flashMatrix, size * 0.42f, 255, 255, 255, envelope);
            pose.popPose();
        }
        // Undoes the state changes above, including turning the depth test back on.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Makes a beam visible from any side by emitting two quads along the same axis in
     * perpendicular planes.
     */
    private void emitBeamCross(
            BufferBuilder builder,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float width,
            int red,
            int green,
            int blue,
            int startAlpha,
            int endAlpha) {
        Vec3 direction = end.subtract(start).normalize();
        // Crossing with straight up gives a sideways vector. For a beam pointing almost straight
        // up or down that cross product vanishes, so the X axis is used instead.
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 1.0e-5) {
            side = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        side = side.normalize().scale(width);
        // direction × side is perpendicular to both, so it gives the second plane, scaled to the
        // same width.
        Vec3 second = direction.cross(side).normalize().scale(width);
        emitBeamQuad(builder, matrix, start, end, side, red, green, blue, startAlpha, endAlpha);
        emitBeamQuad(builder, matrix, start, end, second, red, green, blue, startAlpha, endAlpha);
    }

    /**
     * Emits a tapered quad: it uses the full half-width side at start and only 0.22 of it at end.
     */
    private void emitBeamQuad(
            BufferBuilder builder,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            int red,
            int green,
            int blue,
            int startAlpha,
            int endAlpha) {
        Vec3 startA = start.subtract(side);
        Vec3 startB = start.add(side);
        // The end corners go +side then -side, the reverse of the start corners, so the four
        // vertices walk around the edge of the quad instead of crossing it.
        Vec3 endA = end.add(side.scale(0.22));
        Vec3 endB = end.subtract(side.scale(0.22));
        builder.vertex(matrix, (float) startA.x, (float) startA.y, (float) startA.z)
                .color(red, green, blue, startAlpha).endVertex();
        builder.vertex(matrix, (float) startB.x, (float) startB.y, (float) startB.z)
                .color(red, green, blue, startAlpha).endVertex();
        builder.vertex(matrix, (float) endA.x, (float) endA.y, (float) endA.z)
                .color(red, green, blue, endAlpha).endVertex();
        builder.vertex(matrix, (float) endB.x, (float) endB.y, (float) endB.z)
                .color(red, green, blue, endAlpha).endVertex();
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative time would give a negative phase.
     * Adding the divisor brings it back into range: -5 % 42 is -5, which is returned as 37.
     */
    private static float positiveModulo(float value, float divisor) {
        float result = value % divisor;
        return result < 0.0f ? result + divisor : result;
    }

    /**
     * Picks the heart item by progress: unstable below 0.42, white-hot from 0.42 up to 0.78, and
     * stabilized from 0.78 on. These breakpoints differ from the radius legs in renderHeart and
     * from the fireball switch at 0.58.
     */
    private ItemStack stageHeart(float progress) {
        if (progress < 0.42f) {
            return NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get().getDefaultInstance();
        }
        if (progress < 0.78f) {
            return NeoTechEndgame.WHITE_HOT_HEART_OF_A_STAR.get().getDefaultInstance();
        }
        return NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get().getDefaultInstance();
    }

    private void renderMiniFireballs(
            PoseStack pose, MultiBufferSource buffers, float time, float progress) {
        ItemStack heart = progress < 0.58f
                ? NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get().getDefaultInstance()
                : NeoTechEndgame.WHITE_HOT_HEART_OF_A_STAR.get().getDefaultInstance();
        // The count steps up with progress: 3 at 0, 4 from about 0.34, 5 from about 0.67 and 6 at
        // 1, because the cast truncates progress × 3.
        int count = 3 + (int) (progress * 3.0f);
        for (int i = 0; i < count; i++) {
            // Each fireball gets an equal share of the circle, 2π i / count. All of them orbit
            // faster as progress rises, from 0.025 to 0.043 radians per tick.
            double angle = time * (0.025 + progress * 0.018)
                    + (Math.PI * 2.0 * i / count);
            // The orbit radius wobbles between 0.83 and 1.27, and the height follows the angle,
            // bobbing up to 0.62 above or below the center.
            double radius = 1.05 + 0.22 * Math.sin(time * 0.035 + i * 1.7);
            double height = Math.sin(angle * 1.8 + i) * 0.62;
            pose.pushPose();
            pose.translate(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
            pose.mulPose(Axis.YP.rotationDegrees(-time * 2.8f + i * 47.0f));
            float scale = 0.17f + Mth.sin(time * 0.12f + i) * 0.025f;
            pose.scale(scale, scale, scale);
            // Seeds run from 4 upward, apart from the 0 and 1 used in renderHeart.
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    heart, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, pose, buffers, null, i + 4);
            pose.popPose();
        }
    }

    /** Two nested deltahedra that shrink as progress rises. */
    private void renderPlatonicContainment(
            PoseStack pose,
            MultiBufferSource buffers,
            float time,
            float progress) {
        // As progress goes from 0 to 1, the outer icosahedron's radius goes from 1.82 to 1.60 and
        // the inner octahedron's from 1.18 to 0.98, so the inner shell stays inside the outer one.
        BlockState casing = NeoTechEndgame.STAR_INCUBATOR_CASING.get().defaultBlockState();
        BlockState glass = NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get().defaultBlockState();
        float outerRadius = 1.82f - progress * 0.22f;
        float innerRadius = 1.18f - progress * 0.20f;

        pose.pushPose();
        // The two shells turn in opposite directions about Y, the outer at 0.34 and the inner at
        // 0.58 degrees per tick, each with a slowly rocking tilt. They also swap casing and glass
        // between their edges and nodes.
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.34f));
        pose.mulPose(Axis.XP.rotationDegrees(18.0f + Mth.sin(time * 0.012f) * 8.0f));
        renderPolyhedron(pose, buffers, casing, glass, ICOSAHEDRON_VERTICES,
                ICOSAHEDRON_EDGES, outerRadius, 0.055f, 0.130f);
        pose.popPose();

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-time * 0.58f));
        pose.mulPose(Axis.ZP.rotationDegrees(38.0f + Mth.sin(time * 0.018f) * 12.0f));
        renderPolyhedron(pose, buffers, glass, casing, OCTAHEDRON_VERTICES,
                OCTAHEDRON_EDGES, innerRadius, 0.045f, 0.105f);
        pose.popPose();
    }

    /**
     * Each edge becomes a rod between two scaled vertices, and each vertex becomes a cube centered
     * on it. The vertex arrays hold unit vectors, so radius is the distance from the center to
     * every vertex.
     */
    private void renderPolyhedron(
            PoseStack pose,
            MultiBufferSource buffers,
            BlockState edgeState,
            BlockState nodeState,
            Vec3[] vertices,
            int[][] edges,
            float radius,
            float rodSize,
            float nodeSize) {
        for (int[] edge : edges) {
            Vec3 start = vertices[edge[0]].scale(radius);
            Vec3 end = vertices[edge[1]].scale(radius);
            renderRod(pose, buffers, edgeState, start, end, rodSize);
        }
        for (Vec3 vertex : vertices) {
            Vec3 point = vertex.scale(radius);
            renderScaledBlock(pose, buffers, nodeState,
                    point.x - nodeSize * 0.5, point.y - nodeSize * 0.5,
                    point.z - nodeSize * 0.5, nodeSize, nodeSize, nodeSize);
        }
    }

    /** Draws a block stretched and rotated along the segment from start to end. */
    private void renderRod(
            PoseStack pose,
            MultiBufferSource buffers,
            BlockState state,
            Vec3 start,
            Vec3 end,
            float thickness) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        Vec3 center = start.add(end).scale(0.5);
        // rotationTo turns the block's +Y axis onto the unit direction of the segment, so the
        // block's height becomes the rod's length.
        Quaternionf rotation = new Quaternionf().rotationTo(
                0.0f, 1.0f, 0.0f,
                (float) (delta.x / length),
                (float) (delta.y / length),
                (float) (delta.z / length));
        pose.pushPose();
        pose.translate(center.x, center.y, center.z);
        pose.mulPose(rotation);
        // The block model fills 0 to 1, so after rotating about the midpoint this half-size shift
        // centers the box on it. For start (0, 0, 0) and end (0, 2, 0), the box runs from y = 0 to
        // 2.
        pose.translate(-thickness * 0.5, -length * 0.5, -thickness * 0.5);
        pose.scale(thickness, (float) length, thickness);
        blocks.renderSingleBlock(
                state, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /**
     * Draws one disc immediately as a triangle fan in the matrix's XY plane, with the given alpha
     * at the center fading to transparent at the rim. The caller must set the shader and blend
     * state first.
     */
    private void drawStellarDisc(
            Matrix4f matrix,
            float radius,
            int red,
            int green,
            int blue,
            float alpha) {
        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        builder.begin(VertexFormat.Mode.TRIANGLE_FAN,
                DefaultVertexFormat.POSITION_COLOR);
        builder.vertex(matrix, 0.0f, 0.0f, 0.0f)
                .color(red, green, blue, (int) (alpha * 255.0f))
                .endVertex();
        // The fan has 33 rim vertices for 32 slices: i = 32 gives angle 2π, the same point as i =
        // 0, which closes the fan.
        for (int i = 0; i <= 32; i++) {
            double angle = Math.PI * 2.0 * i / 32.0;
            builder.vertex(matrix,
                            (float) Math.cos(angle) * radius,
                            (float) Math.sin(angle) * radius,
                            0.0f)
                    .color(red, green, blue, 0)
                    .endVertex();
        }
        BufferUploader.drawWithShader(builder.end());
    }

    /**
     * An S-curve that is 0 at or below min and 1 at or above max. For min 0.34, max 0.62 and value
     * 0.41, t is 0.25 and the result is 0.25² × 2.5 = 0.156.
     */
    private static float smoothstep(float min, float max, float value) {
        float t = Mth.clamp((value - min) / (max - min), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Looks up a block by path in a fixed namespace on every call and returns its default state.
     */
    private static BlockState block(String path) {
        return BuiltInRegistries.BLOCK.get(
                new ResourceLocation("modern_industrialization", path))
                .defaultBlockState();
    }

    private void renderScaledBlock(
            PoseStack pose,
            MultiBufferSource buffers,
            BlockState state,
            double x,
            double y,
            double z,
            float sizeX,
            float sizeY,
            float sizeZ) {
        // (x, y, z) is the minimum corner and the sizes are the final extents: the block model
        // fills the unit cube from 0 to 1, and the scale is applied after the translate. The light
        // value LightTexture.FULL_BRIGHT draws at full brightness whatever the world light is.
        pose.pushPose();
        pose.translate(x, y, z);
        pose.scale(sizeX, sizeY, sizeZ);
        blocks.renderSingleBlock(
                state,
                pose,
                buffers,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /**
     * Returning true keeps this renderer running when the controller block itself is off screen,
     * since the shell reaches more than four blocks from the chamber center.
     */
    @Override
    public boolean shouldRenderOffScreen(
            StarIncubatorControllerBlockEntity blockEntity) {
        return true;
    }

    /**
     * The renderer draws up to 160 blocks away from the camera.
     */
    @Override
    public int getViewDistance() { return 160; }

    /**
     * The golden ratio, about 1.618. The icosahedron's twelve vertices are the cyclic arrangements
     * of (0, ±1, ±PHI).
     */
    private static final float PHI = (1.0f + (float) Math.sqrt(5.0)) * 0.5f;
    /**
     * Normalizing moves each vertex to distance 1; the raw vertices lie at √(1 + PHI²), about
     * 1.90.
     */
    private static final Vec3[] ICOSAHEDRON_VERTICES = normalize(new Vec3[] {
            new Vec3(-1, PHI, 0), new Vec3(1, PHI, 0),
            new Vec3(-1, -PHI, 0), new Vec3(1, -PHI, 0),
            new Vec3(0, -1, PHI), new Vec3(0, 1, PHI),
            new Vec3(0, -1, -PHI), new Vec3(0, 1, -PHI),
            new Vec3(PHI, 0, -1), new Vec3(PHI, 0, 1),
            new Vec3(-PHI, 0, -1), new Vec3(-PHI, 0, 1)
    });
    /**
     * Static fields are set in textual order, so the vertex array must be declared above its
     * edges; otherwise shortestEdges would receive null. For the icosahedron this gives 30 edges,
     * five per vertex.
     */
    private static final int[][] ICOSAHEDRON_EDGES =
            shortestEdges(ICOSAHEDRON_VERTICES);
    /**
     * These are already unit length, so they are not normalized. Opposite vertices are 2 apart and
     * all other pairs √2, so shortestEdges keeps the 12 √2 pairs.
     */
    private static final Vec3[] OCTAHEDRON_VERTICES = {
            new Vec3(1, 0, 0), new Vec3(-1, 0, 0),
            new Vec3(0, 1, 0), new Vec3(0, -1, 0),
            new Vec3(0, 0, 1), new Vec3(0, 0, -1)
    };
    private static final int[][] OCTAHEDRON_EDGES =
            shortestEdges(OCTAHEDRON_VERTICES);

    /**
     * Returns new unit-length copies and leaves the input array as it is.
     */
    private static Vec3[] normalize(Vec3[] vertices) {
        Vec3[] result = new Vec3[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            result[i] = vertices[i].normalize();
        }
        return result;
    }

    /**
     * Derives the edges instead of listing them: it takes the smallest distance between any two
     * vertices, then keeps every pair within 2% of it, a margin that absorbs float rounding in
     * PHI. Each pair is stored once with i < j, and the method suits shapes whose edges all share
     * one length.
     */
    private static int[][] shortestEdges(Vec3[] vertices) {
        // The first pass only finds the shortest distance; the second pass compares every pair
        // against it, so both passes visit all pairs.
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < vertices.length; i++) {
            for (int j = i + 1; j < vertices.length; j++) {
                shortest = Math.min(shortest, vertices[i].distanceTo(vertices[j]));
            }
        }
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < vertices.length; i++) {
            for (int j = i + 1; j < vertices.length; j++) {
                if (vertices[i].distanceTo(vertices[j]) <= shortest * 1.02) {
                    edges.add(new int[] { i, j });
                }
            }
        }
        return edges.toArray(int[][]::new);
    }
}
