/*
 * Hooks the end of every block state's placement and neighbour-change handling and passes the
 * level, position and that state to MIExplosiveRetune. Any check for which blocks to prime is left
 * to that method.
 */
package com.jalbevio.neotechendgame.mixin;

import com.jalbevio.neotechendgame.MIExplosiveRetune;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class ExplosiveBlockStateMixin {
    /**
     * Runs after the vanilla placement logic for every block, not only explosive ones.
     */
    @Inject(method = "onPlace", at = @At("TAIL"))
    private void neotechendgame$primeMiExplosiveOnPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston, CallbackInfo callbackInfo) {
        // The double cast turns the mixin's this into the BlockStateBase instance it is applied
        // to, seen here as a BlockState.
        MIExplosiveRetune.tryPrimeFromBlockStateCallback(level, pos, (BlockState) (Object) this);
    }

    /**
     * Same hook for neighbour updates, so a block can also be primed after it is already placed.
     */
    @Inject(method = "neighborChanged", at = @At("TAIL"))
    private void neotechendgame$primeMiExplosiveOnNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston, CallbackInfo callbackInfo) {
        MIExplosiveRetune.tryPrimeFromBlockStateCallback(level, pos, (BlockState) (Object) this);
    }
}
