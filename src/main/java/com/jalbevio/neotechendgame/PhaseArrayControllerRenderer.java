/*
 * Draws the formed phase array as one large model built from scaled copies of block models plus
 * three railgun items, attached to the controller block entity and drawn only once the structure
 * is formed. The render method sets up an optional Y mirror, then draws a fixed base deck and
 * turret cradle, then a head that turns by the controller's yaw and pitch. Every piece goes
 * through renderScaledBlock or renderRailgun, each of which pushes and pops its own pose. Whatever
 * transforms a caller has on the stack therefore apply to a piece, but a piece's own translate and
 * scale never leak into the next one.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PhaseArrayControllerRenderer implements BlockEntityRenderer<PhaseArrayControllerBlockEntity> {
    /**
     * The block dispatcher is fetched once, when the renderer is built, and reused for every piece
     * on every frame.
     */
    private final BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();

    public PhaseArrayControllerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PhaseArrayControllerBlockEntity controller, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // An unformed controller draws nothing here, so the loose blocks show on their own until
        // the structure forms.
        if (!controller.isFormed()) {
            return;
        }

        BlockState casing = NeoTechEndgame.PHASE_ARRAY_CASING.get().defaultBlockState();
        BlockState lens = NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState();
        BlockState controllerPanel = NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState();
        BlockState darkFrame = Blocks.RESPAWN_ANCHOR.defaultBlockState();
        BlockState blackCore = Blocks.CRYING_OBSIDIAN.defaultBlockState();

        // With DOWN orientation the whole model is mirrored in Y about the controller's centre (y 0.5),
        // as the structure and the firing point are, so it hangs below the controller instead of
        // standing on it.
        boolean upsideDown = controller.orientation() == PhaseArrayStructure.Orientation.DOWN;
        // The outer push is paired with the final pop at the end of the method, so the mirror
        // never reaches whatever the game renders next.
        poseStack.pushPose();
        if (upsideDown) {
            // Translating up one block before scaling Y by -1 maps a model height y to 1 - y, so y
            // 0 goes to 1 and the head pivot at 3.86 goes to -2.86.
            poseStack.translate(0.0D, 1.0D, 0.0D);
            poseStack.scale(1.0F, -1.0F, 1.0F);
        }

        renderBaseDeck(poseStack, buffer, packedLight, casing, controllerPanel, darkFrame, lens, blackCore);

        poseStack.pushPose();
        // Moving to the block centre lets the cradle offsets be written symmetrically about 0, for
        // example the side posts at -1.44 and 1.00 with width 0.44 end at -1.00 and 1.44.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        renderTurretCradle(poseStack, buffer, packedLight, casing, controllerPanel, darkFrame, blackCore, lens);
        poseStack.popPose();

        poseStack.pushPose();
        // The head pivot sits 3.86 above the block's base, which puts it just above the cradle's
        // top bar, whose model spans 3.28 to 3.62.
        poseStack.translate(0.5D, 3.86D, 0.5D);
        // Yaw turns about Y, which the Y mirror leaves unchanged, so it needs no sign change when
        // the model is upside down.
        poseStack.mulPose(Axis.YP.rotationDegrees(controller.getTurretYaw()));
        // Inside a Y mirror, a turn by some angle about X shows up as a turn by the negative
        // angle, so the pitch is negated to make the hanging head tilt by the stored pitch as seen
        // in the world.
        poseStack.mulPose(Axis.XP.rotationDegrees(upsideDown ? -controller.getTurretPitch() : controller.getTurretPitch()));
        // These offsets are relative to the rotated pivot, so every head piece turns together with
        // the yaw and pitch above.
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -0.78D, -0.22D, -0.82D, 1.56F, 0.42F, 1.64F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -0.52D, 0.08D, -0.50D, 1.04F, 0.24F, 1.10F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.16D, 0.18D, -1.36D, 0.32F, 0.32F, 0.32F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -1.08D, -0.04D, -1.08D, 0.22F, 0.34F, 1.86F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, 0.86D, -0.04D, -1.08D, 0.22F, 0.34F, 1.86F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.98D, 0.12D, -1.42D, 0.18F, 0.18F, 0.64F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 0.80D, 0.12D, -1.42D, 0.18F, 0.18F, 0.64F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -0.34D, -0.12D, 0.72D, 0.68F, 0.42F, 0.42F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -0.12D, 0.18D, -1.70D, 0.24F, 0.20F, 0.56F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -0.66D, 0.24D, -1.24D, 0.14F, 0.10F, 1.82F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, 0.52D, 0.24D, -1.24D, 0.14F, 0.10F, 1.82F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.61D, 0.32D, -1.18D, 0.05F, 0.05F, 1.54F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 0.56D, 0.32D, -1.18D, 0.05F, 0.05F, 1.54F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -0.72D, 0.02D, -0.72D, 0.22F, 0.26F, 0.28F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, 0.50D, 0.02D, -0.72D, 0.22F, 0.26F, 0.28F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.10D, 0.34D, -1.92D, 0.20F, 0.18F, 0.22F);
        // The central railgun is drawn at almost twice the scale of the two side railguns, which
        // sit mirrored at x -0.43 and 0.43.
        renderRailgun(poseStack, buffer, packedLight, 0.0D, 0.02D, -0.18D, 3.30F);
        renderRailgun(poseStack, buffer, packedLight, -0.43D, -0.08D, 0.08D, 1.72F);
        renderRailgun(poseStack, buffer, packedLight, 0.43D, -0.08D, 0.08D, 1.72F);
        poseStack.popPose();
        poseStack.popPose();
    }

    /**
     * Draws the parts that never turn: a 7 by 7 dark plate and a casing slab first, then cross
     * beams, corner towers, pillars and trim laid out around the block centre.
     */
    private void renderBaseDeck(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlockState casing, BlockState controllerPanel, BlockState darkFrame, BlockState lens, BlockState blackCore) {
        // These two slabs are placed before the centring translate, so their offsets are measured
        // from the block corner: -3 plus a width of 7 gives the range -3 to 4, centred on 0.5.
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -3.0D, 0.02D, -3.0D, 7.0F, 0.42F, 7.0F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -2.55D, 0.42D, -2.55D, 6.10F, 0.28F, 6.10F);

        poseStack.pushPose();
        poseStack.translate(0.5D, 0.0D, 0.5D);
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -0.82D, 0.70D, -2.80D, 1.64F, 0.34F, 5.60F);
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -2.80D, 0.70D, -0.82D, 5.60F, 0.34F, 1.64F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -2.86D, 0.68D, -1.82D, 0.42F, 0.46F, 3.64F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, 2.44D, 0.68D, -1.82D, 0.42F, 0.46F, 3.64F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -1.82D, 0.68D, -2.86D, 3.64F, 0.46F, 0.42F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -1.82D, 0.68D, 2.44D, 3.64F, 0.46F, 0.42F);

        // The four sign pairs give the four corners. Each near-side offset equals the negated far
        // edge, for example -2.80 against 1.80 plus width 1.0, so the corner pieces mirror exactly
        // about the centre.
        for (int signX : new int[] {-1, 1}) {
            for (int signZ : new int[] {-1, 1}) {
                renderScaledBlock(poseStack, buffer, packedLight, casing, signX < 0 ? -2.80D : 1.80D, 0.70D, signZ < 0 ? -2.80D : 1.80D, 1.0F, 1.25F, 1.0F);
                renderScaledBlock(poseStack, buffer, packedLight, lens, signX < 0 ? -2.58D : 2.02D, 1.95D, signZ < 0 ? -2.58D : 2.02D, 0.56F, 0.72F, 0.56F);
                renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, signX < 0 ? -2.52D : 2.08D, 0.96D, signZ < 0 ? -1.82D : 1.26D, 0.44F, 0.46F, 0.56F);
            }
        }

        // Each pair of pillars is symmetric about the centre: -3.12 plus 0.56 ends at -2.56,
        // matching the other pillar's start at 2.56.
        renderScaledBlock(poseStack, buffer, packedLight, lens, -3.12D, 0.92D, -0.28D, 0.56F, 1.46F, 0.56F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 2.56D, 0.92D, -0.28D, 0.56F, 1.46F, 0.56F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.28D, 0.92D, -3.12D, 0.56F, 1.46F, 0.56F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.28D, 0.92D, 2.56D, 0.56F, 1.46F, 0.56F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -1.64D, 0.96D, -0.18D, 0.32F, 0.28F, 0.36F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 1.32D, 0.96D, -0.18D, 0.32F, 0.28F, 0.36F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.18D, 0.96D, -1.64D, 0.36F, 0.28F, 0.32F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.18D, 0.96D, 1.32D, 0.36F, 0.28F, 0.32F);

        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -2.48D, 1.08D, -0.06D, 4.96F, 0.10F, 0.12F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -0.06D, 1.08D, -2.48D, 0.12F, 0.10F, 4.96F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -2.30D, 1.18D, -0.03D, 4.60F, 0.06F, 0.06F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.03D, 1.18D, -2.30D, 0.06F, 0.06F, 4.60F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -2.10D, 1.12D, -2.10D, 0.62F, 0.34F, 0.62F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, 1.48D, 1.12D, -2.10D, 0.62F, 0.34F, 0.62F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -2.10D, 1.12D, 1.48D, 0.62F, 0.34F, 0.62F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, 1.48D, 1.12D, 1.48D, 0.62F, 0.34F, 0.62F);

        // The four black strips are two long and two cross strips that meet at the corners and
        // frame the deck at height 1.20.
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -2.62D, 1.20D, -2.62D, 0.36F, 0.12F, 5.24F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, 2.26D, 1.20D, -2.62D, 0.36F, 0.12F, 5.24F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -2.62D, 1.20D, -2.62D, 5.24F, 0.12F, 0.36F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -2.62D, 1.20D, 2.26D, 5.24F, 0.12F, 0.36F);
        poseStack.popPose();
    }

    /**
     * Draws the fixed pedestal and yoke below the head. The caller must have translated to the
     * block centre first, because every offset here is measured from that centre.
     */
    private void renderTurretCradle(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlockState casing, BlockState controllerPanel, BlockState darkFrame, BlockState blackCore, BlockState lens) {
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -1.32D, 1.00D, -1.32D, 2.64F, 0.38F, 2.64F);
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -0.94D, 1.38D, -0.94D, 1.88F, 0.54F, 1.88F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -0.66D, 1.92D, -0.66D, 1.32F, 1.42F, 1.32F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.34D, 2.38D, -0.34D, 0.68F, 0.88F, 0.68F);
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -1.12D, 3.28D, -0.32D, 2.24F, 0.34F, 0.64F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, -1.44D, 1.34D, -0.38D, 0.44F, 1.48F, 0.76F);
        renderScaledBlock(poseStack, buffer, packedLight, casing, 1.00D, 1.34D, -0.38D, 0.44F, 1.48F, 0.76F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -0.52D, 1.48D, 0.86D, 1.04F, 0.68F, 0.38F);
        renderScaledBlock(poseStack, buffer, packedLight, darkFrame, -1.38D, 2.72D, -0.84D, 2.76F, 0.24F, 1.68F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -1.26D, 2.08D, -0.22D, 0.24F, 0.56F, 0.44F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 1.02D, 2.08D, -0.22D, 0.24F, 0.56F, 0.44F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, -1.74D, 1.86D, -0.06D, 0.22F, 1.18F, 0.12F);
        renderScaledBlock(poseStack, buffer, packedLight, blackCore, 1.52D, 1.86D, -0.06D, 0.22F, 1.18F, 0.12F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -1.68D, 2.00D, -0.02D, 0.10F, 0.86F, 0.05F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, 1.58D, 2.00D, -0.02D, 0.10F, 0.86F, 0.05F);
        renderScaledBlock(poseStack, buffer, packedLight, controllerPanel, -0.42D, 2.16D, -1.08D, 0.84F, 0.34F, 0.34F);
        renderScaledBlock(poseStack, buffer, packedLight, lens, -0.20D, 2.24D, -1.14D, 0.40F, 0.18F, 0.16F);
    }

    /**
     * Scales the railgun item uniformly about the given offset and draws it with the FIXED display
     * context. A new ItemStack is built on each call, so each of the three railguns gets a fresh
     * stack every frame.
     */
    private void renderRailgun(PoseStack poseStack, MultiBufferSource buffer, int packedLight, double x, double y, double z, float scale) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(scale, scale, scale);
        Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(NeoTechEndgame.PHASE_RAILGUN.get()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, null, 0);
        poseStack.popPose();
    }

    /**
     * The translate comes before the scale, so the offset is in unscaled block units and the unit
     * block model fills x to x plus scaleX on each axis. Swapping the two steps would scale the
     * offset as well.
     */
    private void renderScaledBlock(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlockState state, double x, double y, double z, float scaleX, float scaleY, float scaleZ) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(scaleX, scaleY, scaleZ);
        blocks.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * The model reaches several blocks beyond the controller's own bounds, so it must keep drawing
     * when the controller block itself is off screen.
     */
    @Override
    public boolean shouldRenderOffScreen(PhaseArrayControllerBlockEntity blockEntity) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // The view distance is 192 blocks.
        return 192;
    }
}
