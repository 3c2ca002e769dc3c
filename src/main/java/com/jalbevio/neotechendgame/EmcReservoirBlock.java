package com.jalbevio.neotechendgame;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Placed EMC reservoir. The item hands its EMC to the block entity on placement, and breaking
 * the block gives one item back carrying the stored EMC.
 */
public final class EmcReservoirBlock extends BaseEntityBlock {
    public static final MapCodec<EmcReservoirBlock> CODEC = simpleCodec(EmcReservoirBlock::new);

    public EmcReservoirBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EmcReservoirBlockEntity(pos, state);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The drop is built here rather than from a loot table, so the EMC goes with it. An empty
        // reservoir drops a plain item without a tag, which stacks with fresh ones.
        ItemStack drop = new ItemStack(this);
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof EmcReservoirBlockEntity reservoir
                && reservoir.getStoredEmc() > 0.0D
                && drop.getItem() instanceof EmcReservoirBlockItem item) {
            item.setStoredEmc(drop, reservoir.getStoredEmc());
        }
        return List.of(drop);
    }
}
