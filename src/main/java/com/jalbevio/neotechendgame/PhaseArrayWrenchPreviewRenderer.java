/*
 * Draws a build preview around a multiblock controller while the local player holds the phase
 * array wrench. Each render pass reads the wrench's pattern kind and orientation, then anchors to
 * a controller. It looks first for one reached from the block under the crosshair, and otherwise
 * for the nearest one in a box around the player. The anchor lives in two static fields shared
 * across frames and is dropped when it stops being valid. Phase array previews draw outline boxes
 * only. Star incubator previews also draw tinted translucent ghost blocks through a wrapping
 * vertex consumer.
 */
package com.jalbevio.neotechendgame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Subscribed on the game event bus for the client distribution only, so the static handler is
 * called without manual registration.
 */
@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PhaseArrayWrenchPreviewRenderer {
  /**
   * Squared so it can be compared with squared distances without a square root: the anchor is
   * dropped once the player is more than 64 blocks from the controller's centre.
   */
  private static final double MAX_ANCHOR_DISTANCE_SQR = 64.0 * 64.0;
  /**
   * Set and cleared together with anchoredDimension, and kept between frames so the preview stays
   * on a controller after the crosshair leaves it.
   */
  @Nullable private static BlockPos anchoredController;
  @Nullable private static ResourceKey<Level> anchoredDimension;

  private PhaseArrayWrenchPreviewRenderer() {
  }

  @SubscribeEvent
  public static void onRenderLevelStage(RenderLevelStageEvent event) {
    // The event fires once per stage, so this filter makes the preview draw once per frame, after
    // the world's translucent blocks.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
      return;
    }

    Minecraft minecraft = Minecraft.getInstance();
    LocalPlayer player = minecraft.player;
    ClientLevel level = minecraft.level;
    ItemStack wrench = player == null ? ItemStack.EMPTY : heldWrench(player);
    // Clearing here means a stale anchor is not reused when the wrench is picked up again later.
    if (player == null || level == null || wrench.isEmpty()) {
      clearAnchor();
      return;
    }

    PhaseArrayStructure.Orientation orientation = PhaseArrayWrenchItem.patternOrientation(wrench);
    PhaseArrayWrenchItem.PatternKind patternKind = PhaseArrayWrenchItem.patternKind(wrench);
    updateAnchor(minecraft, level, player, orientation, patternKind);
    // updateAnchor already clears an invalid anchor; this second check skips drawing when nothing
    // could be anchored at all.
    if (!isAnchorValid(level, player, patternKind)) {
      return;
    }

    PoseStack poseStack = event.getPoseStack();
    Vec3 cameraPos = event.getCamera().getPosition();
    MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
    // The wrapper tints and fades every vertex written into the translucent block sheet buffer.
    VertexConsumer hologram = new HologramVertexConsumer(buffers.getBuffer(Sheets.translucentCullBlockSheet()));
    // Ignores the render type the block renderer asks for, so all ghost geometry goes through the
    // tinting wrapper into one translucent buffer.
    MultiBufferSource hologramSource = renderType -> hologram;
    VertexConsumer lines = buffers.getBuffer(RenderType.lines());

    if (patternKind == PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR) {
      renderStarIncubatorPreview(minecraft, level, poseStack, cameraPos, hologramSource, lines);
    } else {
      renderPhaseArrayPreview(level, orientation, poseStack, cameraPos, lines);
    }

    // Both batches are flushed here so the geometry is drawn at this stage rather than at some
    // later flush.
    buffers.endBatch(Sheets.translucentCullBlockSheet());
    buffers.endBatch(RenderType.lines());
  }

  private static void renderPhaseArrayPreview(ClientLevel level, PhaseArrayStructure.Orientation orientation, PoseStack poseStack, Vec3 cameraPos, VertexConsumer lines) {
    for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
      // Positions come from the wrench's stored orientation, not from any property of the placed
      // controller.
      BlockPos blockPos = requirement.at(anchoredController, orientation);
      BlockState state = level.getBlockState(blockPos);
      PhaseColor color = PhaseColor.forRequirement(requirement.part(), state);
      // The slight inflate keeps outlines from z-fighting with block faces, and the camera offset
      // matches the camera-relative pose stack.
      AABB box = new AABB(blockPos).inflate(0.003).move(-cameraPos.x, -cameraPos.y, -cameraPos.z);
      LevelRenderer.renderLineBox(poseStack, lines, box, color.red, color.green, color.blue, color.alpha);
    }

    // Inflated more than the requirement boxes so the controller outline stays visible if a
    // requirement box shares its position.
    AABB controllerBox = new AABB(anchoredController).inflate(0.012).move(-cameraPos.x, -cameraPos.y, -cameraPos.z);
    LevelRenderer.renderLineBox(poseStack, lines, controllerBox, 0.88F, 0.20F, 1.0F, 0.75F);
  }

  private static void renderStarIncubatorPreview(Minecraft minecraft, ClientLevel level, PoseStack poseStack, Vec3 cameraPos, MultiBufferSource hologramSource, VertexConsumer lines) {
    BlockState controllerState = level.getBlockState(anchoredController);
    // Falls back to north when the block at the anchor has no FACING property.
    Direction facing = controllerState.hasProperty(StarIncubatorControllerBlock.FACING) ? controllerState.getValue(StarIncubatorControllerBlock.FACING) : Direction.NORTH;

    for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
      BlockPos blockPos = requirement.at(anchoredController, facing);
      BlockState state = level.getBlockState(blockPos);
      // A ghost is drawn only where the required part is absent and the spot is replaceable; an
      // occupied wrong block gets only a red outline.
      if (!requirement.part().matches(state) && state.canBeReplaced()) {
        renderHologramBlock(minecraft, requirement.part().restoreState(), blockPos, poseStack, cameraPos, hologramSource);
      }
      Color color = Color.forRequirement(requirement.part(), state);
      AABB box = new AABB(blockPos).inflate(0.003).move(-cameraPos.x, -cameraPos.y, -cameraPos.z);
      LevelRenderer.renderLineBox(poseStack, lines, box, color.red, color.green, color.blue, color.alpha);
    }

    AABB controllerBox = new AABB(anchoredController).inflate(0.016).move(-cameraPos.x, -cameraPos.y, -cameraPos.z);
    LevelRenderer.renderLineBox(poseStack, lines, controllerBox, 0.15F, 0.82F, 1.0F, 0.80F);
  }

  private static void renderHologramBlock(Minecraft minecraft, BlockState expectedState, BlockPos blockPos, PoseStack poseStack, Vec3 cameraPos, MultiBufferSource hologramSource) {
    // Push and pop keep this block's translation from leaking into later blocks.
    poseStack.pushPose();
    poseStack.translate(blockPos.getX() - cameraPos.x, blockPos.getY() - cameraPos.y, blockPos.getZ() - cameraPos.z);
    // Full brightness makes the ghost ignore world lighting.
    minecraft.getBlockRenderer().renderSingleBlock(expectedState, poseStack, hologramSource, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    poseStack.popPose();
  }

  private static ItemStack heldWrench(LocalPlayer player) {
    if (isWrench(player.getMainHandItem())) {
      return player.getMainHandItem();
    }
    if (isWrench(player.getOffhandItem())) {
      return player.getOffhandItem();
    }
    return ItemStack.EMPTY;
  }

  private static boolean isWrench(ItemStack stack) {
    return stack.is(NeoTechEndgame.PHASE_ARRAY_WRENCH.get());
  }

  private static void updateAnchor(Minecraft minecraft, ClientLevel level, LocalPlayer player, PhaseArrayStructure.Orientation orientation, PhaseArrayWrenchItem.PatternKind patternKind) {
    // A crosshair on a controller or on a structure member re-anchors even when an anchor already
    // exists, while a miss keeps the previous anchor.
    if (minecraft.hitResult instanceof BlockHitResult blockHit && blockHit.getType() != HitResult.Type.MISS) {
      BlockPos controllerPos = findController(level, blockHit.getBlockPos(), orientation, patternKind);
      if (controllerPos != null) {
        anchoredController = controllerPos.immutable();
        anchoredDimension = level.dimension();
      }
    }

    // The costly area scan runs only when nothing is anchored yet.
    if (anchoredController == null) {
      BlockPos controllerPos = findNearestController(level, player.blockPosition(), patternKind);
      if (controllerPos != null) {
        anchoredController = controllerPos;
        anchoredDimension = level.dimension();
      }
    }

    if (!isAnchorValid(level, player, patternKind)) {
      clearAnchor();
    }
  }

  @Nullable
  private static BlockPos findNearestController(ClientLevel level, BlockPos center, PhaseArrayWrenchItem.PatternKind patternKind) {
    BlockPos nearest = null;
    double distance = Double.MAX_VALUE;
    // Scans 37 by 17 by 37 positions, which is 23273 checks. The positions come from a reused
    // mutable instance, so a match must be stored with immutable().
    for (BlockPos pos : BlockPos.betweenClosed(center.offset(-18, -8, -18), center.offset(18, 8, 18))) {
      if (isController(level, pos, patternKind)) {
        double nextDistance = pos.distSqr(center);
        // A strict comparison means that, on a tie, the position found earlier in iteration order
        // is kept.
        if (nextDistance < distance) {
          nearest = pos.immutable();
          distance = nextDistance;
        }
      }
    }
    return nearest;
  }

  @Nullable
  private static BlockPos findController(ClientLevel level, BlockPos targetPos, PhaseArrayStructure.Orientation orientation, PhaseArrayWrenchItem.PatternKind patternKind) {
    if (isController(level, targetPos, patternKind)) {
      return targetPos;
    }

    if (patternKind == PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR) {
      // The controller's facing is unknown here, so all four horizontal facings are tried with
      // every requirement.
      for (Direction facing : Direction.Plane.HORIZONTAL) {
        for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
          BlockPos orientedPos = requirement.at(BlockPos.ZERO, facing);
          BlockPos controllerPos = targetPos.offset(-orientedPos.getX(), -orientedPos.getY(), -orientedPos.getZ());
          if (isController(level, controllerPos, patternKind)) {
            return controllerPos;
          }
        }
      }
      return null;
    }

    // Both the raw offset and the offset turned to the wrench orientation are tried for each
    // requirement.
    for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
      BlockPos offset = requirement.offset();
      BlockPos controllerPos = targetPos.offset(-offset.getX(), -offset.getY(), -offset.getZ());
      if (isController(level, controllerPos, patternKind)) {
        return controllerPos;
      }

      BlockPos orientedPos = requirement.at(BlockPos.ZERO, orientation);
      controllerPos = targetPos.offset(-orientedPos.getX(), -orientedPos.getY(), -orientedPos.getZ());
      if (isController(level, controllerPos, patternKind)) {
        return controllerPos;
      }
    }

    return null;
  }

  private static boolean isAnchorValid(ClientLevel level, LocalPlayer player, PhaseArrayWrenchItem.PatternKind patternKind) {
    // All four must hold: an anchor exists, it is in the player's current dimension, a controller
    // of the right kind is still there, and the player is within range.
    return anchoredController != null
        && anchoredDimension == level.dimension()
        && isController(level, anchoredController, patternKind)
        && player.distanceToSqr(Vec3.atCenterOf(anchoredController)) <= MAX_ANCHOR_DISTANCE_SQR;
  }

  private static boolean isController(ClientLevel level, BlockPos pos, PhaseArrayWrenchItem.PatternKind patternKind) {
    // Which controller block counts depends on the pattern kind, so switching kinds invalidates an
    // anchor of the other kind.
    return patternKind == PhaseArrayWrenchItem.PatternKind.STAR_INCUBATOR
        ? level.getBlockState(pos).is(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get())
        : level.getBlockState(pos).is(NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get());
  }

  private static void clearAnchor() {
    anchoredController = null;
    anchoredDimension = null;
  }

  /**
   * Outline colours for phase array requirements. Matching blocks are drawn at half alpha, so
   * mismatches stand out.
   */
  private enum PhaseColor {
    CORRECT(0.18F, 1.0F, 0.42F, 0.50F),
    MISSING(0.16F, 1.0F, 0.24F, 1.0F),
    WRONG(1.0F, 0.12F, 0.10F, 1.0F);

    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    PhaseColor(float red, float green, float blue, float alpha) {
      this.red = red;
      this.green = green;
      this.blue = blue;
      this.alpha = alpha;
    }

    /**
     * A matching block is CORRECT, an occupied non-replaceable block is WRONG, and anything
     * replaceable, such as an empty spot, is MISSING.
     */
    private static PhaseColor forRequirement(PhaseArrayStructure.Part part, BlockState state) {
      if (part.matches(state)) {
        return CORRECT;
      }
      if (!state.canBeReplaced()) {
        return WRONG;
      }
      return MISSING;
    }
  }

  /**
   * Same classification as PhaseColor, but MISSING is cyan and semi-transparent to sit alongside
   * the ghost blocks drawn at those spots.
   */
  private enum Color {
    CORRECT(0.18F, 1.0F, 0.42F, 0.42F),
    MISSING(0.18F, 0.82F, 1.0F, 0.55F),
    WRONG(1.0F, 0.12F, 0.10F, 1.0F);

    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    Color(float red, float green, float blue, float alpha) {
      this.red = red;
      this.green = green;
      this.blue = blue;
      this.alpha = alpha;
    }

    private static Color forRequirement(StarIncubatorStructure.Part part, BlockState state) {
      if (part.matches(state)) {
        return CORRECT;
      }
      if (!state.canBeReplaced()) {
        return WRONG;
      }
      return MISSING;
    }
  }

  /**
   * Forwards every call to the wrapped consumer and scales colours on the way. Each chaining
   * method returns this wrapper rather than the delegate's result, so later calls in a chain are
   * still tinted.
   */
  private static final class HologramVertexConsumer implements VertexConsumer {
    private static final float RED_TINT = 0.72F;
    private static final float GREEN_TINT = 0.90F;
    private static final float BLUE_TINT = 1.00F;
    private static final float ALPHA = 0.42F;
    private final VertexConsumer delegate;

    private HologramVertexConsumer(VertexConsumer delegate) {
      this.delegate = delegate;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
      delegate.vertex(x, y, z);
      return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
      // Scales each channel and rounds. White (255,255,255,255) becomes 184, 230, 255, 107: a blue
      // tint at about 42 percent opacity.
      delegate.color(Math.round(red * RED_TINT), Math.round(green * GREEN_TINT), Math.round(blue * BLUE_TINT), Math.round(alpha * ALPHA));
      return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
      delegate.uv(u, v);
      return this;
    }

    @Override
    public VertexConsumer overlayCoords(int u, int v) {
      delegate.overlayCoords(u, v);
      return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
      delegate.uv2(u, v);
      return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
      delegate.normal(x, y, z);
      return this;
    }

    @Override
    public void endVertex() {
      delegate.endVertex();
    }

    @Override
    public void defaultColor(int red, int green, int blue, int alpha) {
      // Applies the same tint to the default colour, so vertices that rely on it are tinted too.
      delegate.defaultColor(Math.round(red * RED_TINT), Math.round(green * GREEN_TINT), Math.round(blue * BLUE_TINT), Math.round(alpha * ALPHA));
    }

    @Override
    public void unsetDefaultColor() {
      delegate.unsetDefaultColor();
    }
  }
}
