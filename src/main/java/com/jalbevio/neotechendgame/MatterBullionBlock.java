/*
 * A block that holds a pile of 1 to 6 bars, recorded in the BARS state property. Using this
 * block's own item on a pile that isn't full replaces it in place with one more bar instead of
 * placing a new block. The outline and the collision both use a cumulative shape table indexed by
 * bar count minus one.
 */
package com.jalbevio.neotechendgame;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MatterBullionBlock extends Block {
	public static final int MIN_BARS = 1;
	public static final int MAX_BARS = 6;
	/**
	 * The property's allowed range is 1 to 6.
	 */
	public static final IntegerProperty BARS = IntegerProperty.create("bars", MIN_BARS, MAX_BARS);

	/**
	 * Box coordinates are sixteenths of a block. Bars 1 to 3 lie at height 0 to 2, bars 4 and 5 at
	 * 2 to 4, and bar 6 at 4 to 6.
	 */
	private static final VoxelShape BAR_1 = Block.box(4.0, 0.0, 6.25, 12.0, 2.0, 9.75);
	private static final VoxelShape BAR_2 = Block.box(1.0, 0.0, 2.0, 9.0, 2.0, 5.5);
	private static final VoxelShape BAR_3 = Block.box(7.0, 0.0, 10.5, 15.0, 2.0, 14.0);
	private static final VoxelShape BAR_4 = Block.box(1.0, 2.0, 4.0, 9.0, 4.0, 7.5);
	private static final VoxelShape BAR_5 = Block.box(7.0, 2.0, 8.5, 15.0, 4.0, 12.0);
	private static final VoxelShape BAR_6 = Block.box(4.0, 4.0, 6.25, 12.0, 6.0, 9.75);

	/**
	 * Entry k is the union of the first k + 1 bars, so a pile of n bars uses index n - 1.
	 */
	private static final VoxelShape[] SHAPES = new VoxelShape[] {
			BAR_1,
			Shapes.or(BAR_1, BAR_2),
			Shapes.or(BAR_1, BAR_2, BAR_3),
			Shapes.or(BAR_1, BAR_2, BAR_3, BAR_4),
			Shapes.or(BAR_1, BAR_2, BAR_3, BAR_4, BAR_5),
			Shapes.or(BAR_1, BAR_2, BAR_3, BAR_4, BAR_5, BAR_6)
	};

	public MatterBullionBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// A newly placed block starts with a single bar.
		registerDefaultState(stateDefinition.any().setValue(BARS, MIN_BARS));
	}

	@Override
	public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
		// && binds tighter than ||. The block can be replaced when the player is not sneaking, is
		// holding this block's item and the pile has fewer than 6 bars, or whenever super allows
		// it. Sneaking falls back to normal placement.
		return !context.isSecondaryUseActive()
				&& context.getItemInHand().is(this.asItem())
				&& state.getValue(BARS) < MAX_BARS
				|| super.canBeReplaced(state, context);
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// When replacement was accepted, the clicked position holds this block. Adding one bar
		// turns 3 into 4, and Math.min keeps a full pile at 6.
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		if (state.is(this)) {
			return state.setValue(BARS, Math.min(MAX_BARS, state.getValue(BARS) + 1));
		}
		// Any other placement produces a fresh block with the default single bar.
		return super.getStateForPlacement(context);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Because BARS runs from 1 to 6, the index always falls within 0 to 5.
		return SHAPES[state.getValue(BARS) - 1];
	}

	@Override
	public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Collision uses the same shape as the outline, so entities stand on the top of the pile.
		return SHAPES[state.getValue(BARS) - 1];
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BARS);
	}
}
