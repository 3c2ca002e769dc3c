/*
 * Invisible block that forwards player interaction to a star incubator controller: a right-click
 * finds the controller position from this block's position and opens it, or passes the click on
 * when none is found.
 */
package com.jalbevio.neotechendgame;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class StarIncubatorFormedPartBlock extends Block {
    /**
     * Codec built from the properties-only constructor and returned by codec().
     */
    public static final MapCodec<StarIncubatorFormedPartBlock> CODEC = simpleCodec(StarIncubatorFormedPartBlock::new);

    public StarIncubatorFormedPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * Returning PASS lets the click fall through to other handling when findController returns
     * null.
     */
    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos controllerPos = StarIncubatorControllerBlock.findController(level, pos);
        if (controllerPos == null) {
            return InteractionResult.PASS;
        }
        return StarIncubatorControllerBlock.openController(level, controllerPos, player);
    }

    /**
     * INVISIBLE means this block draws no model of its own.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
