// Stand-in for Minecraft's PrimedTnt: falls, counts its fuse down, then explodes and is removed.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PrimedTnt extends Entity {
    private int fuse = 80;
    // Set by whoever primes it; the block drawn for the entity.
    private BlockState blockState;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    /**
     * Registers no synced data, unlike the game, where the fuse is a synced entity value, so
     * clients here never learn the server's count.
     */
    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void tick() {
        super.tick();
        move(0.04D, 0.98D);
        if (--fuse <= 0) {
            discard();
            if (!level().isClientSide) {
                explode();
            }
        }
    }

    protected void explode() {
        level().explode(this, getX(), getY(0.0625D), getZ(), 4.0F, Level.ExplosionInteraction.TNT);
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("fuse", fuse);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        fuse = tag.getInt("fuse");
    }
}
