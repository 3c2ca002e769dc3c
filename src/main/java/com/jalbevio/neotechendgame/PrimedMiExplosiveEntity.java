/*
 * Primed TNT variant whose explode override has an empty body, so this class produces no explosion
 * when the fuse runs out.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PrimedMiExplosiveEntity extends PrimedTnt {
    public PrimedMiExplosiveEntity(EntityType<? extends PrimedMiExplosiveEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Gives the same small random horizontal nudge and 0.2 upward kick as spawn. The fuse is
     * clamped to at least 1 tick. Setting xo/yo/zo keeps the first frame from interpolating from
     * the origin.
     */
    public PrimedMiExplosiveEntity(Level level, double x, double y, double z, BlockState state, int fuse) {
        this(NeoTechEndgame.PRIMED_MI_EXPLOSIVE.get(), level);
        this.setPos(x, y, z);
        double angle = level.random.nextDouble() * Math.PI * 2.0D;
        this.setDeltaMovement(-Math.sin(angle) * 0.02D, 0.2D, -Math.cos(angle) * 0.02D);
        this.setBlockState(state);
        this.setFuse(Math.max(1, fuse));
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    @Override
    protected void explode() {
    }
}
