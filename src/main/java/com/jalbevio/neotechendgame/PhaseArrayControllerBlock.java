package com.jalbevio.neotechendgame;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Heart of the Phase Array. Its block entity forms the structure, takes energy and fires; this
 * block hosts it and opens its menu, also for clicks on any formed part.
 */
public final class PhaseArrayControllerBlock extends BaseEntityBlock {
    public static final MapCodec<PhaseArrayControllerBlock> CODEC = simpleCodec(PhaseArrayControllerBlock::new);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public PhaseArrayControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseArrayControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server runs the array: forming, energy intake and firing all happen there.
        return level.isClientSide ? null
                : createTickerHelper(type, NeoTechEndgame.PHASE_ARRAY_CONTROLLER_ENTITY.get(), PhaseArrayControllerBlockEntity::serverTick);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return openController(level, pos, player, hand);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A FORMED change keeps the block; only a real removal gives the shell back.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof PhaseArrayControllerBlockEntity controller
                && controller.isFormed()) {
            // unform writes FORMED=false back into the world when its cached state differs, which
            // would put the removed controller back. The cached state is set to the unformed one
            // first, so nothing is written here.
            controller.setBlockState(state.setValue(FORMED, false));
            controller.unform(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The clicked position itself when it holds the controller; otherwise the controller whose
     * layout, in either orientation, puts a requirement at the clicked position. A formed
     * controller only counts in the orientation it was formed in. Null when none fits.
     */
    @Nullable
    static BlockPos findController(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get())) {
            return pos;
        }
        for (PhaseArrayStructure.Orientation orientation : PhaseArrayStructure.Orientation.values()) {
            for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
                BlockPos candidate = pos.subtract(requirement.at(BlockPos.ZERO, orientation));
                if (isControllerFor(level, candidate, orientation)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean isControllerFor(Level level, BlockPos candidate, PhaseArrayStructure.Orientation orientation) {
        if (!level.getBlockState(candidate).is(NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get())) {
            return false;
        }
        return !(level.getBlockEntity(candidate) instanceof PhaseArrayControllerBlockEntity controller)
                || !controller.isFormed()
                || controller.orientation() == orientation;
    }

    /**
     * Opens the controller menu for a player allowed in; an owned array shows the locked message
     * to anybody else. The opening data is the controller position, read by PhaseArrayMenu.
     */
    static InteractionResult openController(Level level, BlockPos controllerPos, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(controllerPos) instanceof PhaseArrayControllerBlockEntity controller)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        if (!controller.canOpen(player, player.getItemInHand(hand))) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.phase_array.locked"), true);
            return InteractionResult.CONSUME;
        }
        serverPlayer.openMenu(controller, buffer -> buffer.writeBlockPos(controllerPos));
        return InteractionResult.CONSUME;
    }
}
