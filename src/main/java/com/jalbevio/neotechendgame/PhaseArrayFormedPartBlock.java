/*
 * A formed-array part block that draws no model of its own and sends any right-click on it to the
 * array's controller. If no controller can be found from this position, the click is passed on
 * unhandled.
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

public final class PhaseArrayFormedPartBlock extends Block {
    /**
     * The codec builds the block from its properties alone, since the block holds no other state.
     */
    public static final MapCodec<PhaseArrayFormedPartBlock> CODEC = simpleCodec(PhaseArrayFormedPartBlock::new);

    public PhaseArrayFormedPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos controllerPos = PhaseArrayControllerBlock.findController(level, pos);
        if (controllerPos == null) {
            // PASS lets other handling of the click continue when this part is not linked to any
            // controller.
            return InteractionResult.PASS;
        }

        return PhaseArrayControllerBlock.openController(level, controllerPos, player, hand);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The part stays invisible so that only the controller renderer's model is seen while the
        // array is formed.
        return RenderShape.INVISIBLE;
    }
}
