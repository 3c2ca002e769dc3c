package com.jalbevio.neotechendgame;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Front wall controller of the Star Incubator. The structure extends behind it, away from FACING.
 * The wrench forms it; clicking it or a formed part shows its status.
 */
public final class StarIncubatorControllerBlock extends BaseEntityBlock {
    public static final MapCodec<StarIncubatorControllerBlock> CODEC = simpleCodec(StarIncubatorControllerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public StarIncubatorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE, FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer, so the chamber is built behind the controller, away from the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StarIncubatorControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null
                : createTickerHelper(type, NeoTechEndgame.STAR_INCUBATOR_CONTROLLER_ENTITY.get(), StarIncubatorControllerBlockEntity::serverTick);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return openController(level, pos, player);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // State changes (ACTIVE, FORMED) keep the block; only a real removal gives the shell back.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof StarIncubatorControllerBlockEntity controller
                && controller.isFormed()) {
            // unform writes ACTIVE/FORMED back into the world when its cached state differs, which
            // would put the removed controller back. The cached state is set to the values unform
            // computes (FACING kept for the layout), so nothing is written here.
            controller.setBlockState(state.setValue(FORMED, false).setValue(ACTIVE, controller.isActive()));
            controller.unform(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The clicked position itself when it holds the controller; otherwise the controller whose
     * layout for its own FACING contains the clicked position. Null when none does.
     */
    @Nullable
    static BlockPos findController(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get())) {
            return pos;
        }
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
                BlockPos candidate = pos.subtract(requirement.at(BlockPos.ZERO, facing));
                BlockState candidateState = level.getBlockState(candidate);
                if (candidateState.is(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get())
                        && candidateState.getValue(FACING) == facing) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * The incubator has no menu: the server shows its status on the action bar.
     */
    static InteractionResult openController(Level level, BlockPos controllerPos, Player player) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(controllerPos) instanceof StarIncubatorControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        player.displayClientMessage(controller.statusMessage(), true);
        return InteractionResult.CONSUME;
    }
}
