/*
 * Keeps a non-negative EMC amount for a placed reservoir and persists it in the block entity's
 * saved tag under the key "emc". setStoredEmc marks the entity changed so the new value is saved,
 * and load clamps negatives to zero as well.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the EMC of a placed reservoir block. */
public final class EmcReservoirBlockEntity extends BlockEntity {
    private static final String EMC_TAG = "emc";
    private double storedEmc;

    public EmcReservoirBlockEntity(BlockPos pos, BlockState blockState) {
        super(NeoTechEndgame.EMC_RESERVOIR_ENTITY.get(), pos, blockState);
    }

    public double getStoredEmc() { return this.storedEmc; }

    public void setStoredEmc(double emc) {
        // Negative inputs become zero; no upper bound is applied here.
        this.storedEmc = Math.max(0.0D, emc);
        this.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        // Zero is not written; on load an absent key reads back as 0.0 from getDouble, so an empty
        // reservoir round-trips to zero.
        if (this.storedEmc > 0.0D) tag.putDouble(EMC_TAG, this.storedEmc);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        this.storedEmc = Math.max(0.0D, tag.getDouble(EMC_TAG));
    }
}
