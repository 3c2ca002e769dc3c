/*
 * Gives a placed coin a flat, roughly round footprint built from stacked rectangular slabs, and
 * returns that one precomputed shape for both the outline and collision, whatever the state,
 * position or context.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Thin round coin block; outline and collision use the same stepped shape. */
public final class CoinBlock extends Block {
    /**
     * Block.box takes coordinates in sixteenths of a block, so every slab is 2/16 tall; the nine
     * slabs widen in x from 6.5..9.5 at the z edges to 1.0..15.0 across z 5.5..10.5 and narrow
     * again, forming a disc symmetric about the block centre, built once and shared by all
     * instances.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(6.5, 0.0, 0.5, 9.5, 2.0, 1.5),
            Block.box(4.5, 0.0, 1.5, 11.5, 2.0, 2.5),
            Block.box(3.0, 0.0, 2.5, 13.0, 2.0, 4.0),
            Block.box(2.0, 0.0, 4.0, 14.0, 2.0, 5.5),
            Block.box(1.0, 0.0, 5.5, 15.0, 2.0, 10.5),
            Block.box(2.0, 0.0, 10.5, 14.0, 2.0, 12.0),
            Block.box(3.0, 0.0, 12.0, 13.0, 2.0, 13.5),
            Block.box(4.5, 0.0, 13.5, 11.5, 2.0, 14.5),
            Block.box(6.5, 0.0, 14.5, 9.5, 2.0, 15.5));

    public CoinBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }
}
