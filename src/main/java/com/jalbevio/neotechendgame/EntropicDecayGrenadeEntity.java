/*
 * Flies a thrown grenade by hand each tick and bursts it once, on hitting a block or entity or
 * when its lifetime runs out. Each tick casts along the current motion and detonates on any hit;
 * otherwise it moves the grenade, then slows it and lets it fall. On the server, detonation hands
 * the impact point and the owning player to EntropicDecayGrenadeItem.burst, then removes the
 * entity. The saved burst flag limits each grenade to a single burst.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EntropicDecayGrenadeEntity extends Projectile {
    /**
     * Lifetime in ticks; at 20 ticks per second the grenade bursts in mid-air after roughly four
     * seconds.
     */
    private static final int MAX_LIFETIME = 80;

    private boolean burst;

    public EntropicDecayGrenadeEntity(EntityType<? extends EntropicDecayGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public EntropicDecayGrenadeEntity(Level level, LivingEntity owner, Vec3 launch, Vec3 velocity) {
        this(NeoTechEndgame.ENTROPIC_DECAY_GRENADE_ENTITY.get(), level);
        setOwner(owner);
        setPos(launch.x, launch.y, launch.z);
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Takes the initial motion from the spawn packet, so the client copy starts moving the
        // same way as the server one.
        setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > MAX_LIFETIME) {
            detonate(position());
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHit);
        if (hit.getType() != HitResult.Type.MISS) {
            detonate(hit.getLocation());
            return;
        }
        Vec3 velocity = getDeltaMovement();
        setPos(position().add(velocity));
        // Drag and gravity: a horizontal speed of 0.92 becomes about 0.906 the next tick, while
        // vertical speed drops by 0.035 each tick.
        setDeltaMovement(velocity.scale(0.985D).add(0.0D, -0.035D, 0.0D));
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 2, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private boolean canHit(Entity entity) {
        // Leaves out the thrower and anything dead or not pickable from the move-vector hit test.
        return entity != getOwner() && entity.isAlive() && entity.isPickable();
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        detonate(hitResult.getLocation());
    }

    private void detonate(Vec3 impact) {
        // Prevents a second burst when both tick and onHitEntity reach this point, or after a
        // reload restores the flag.
        if (burst) {
            return;
        }
        burst = true;
        if (level() instanceof ServerLevel level) {
            EntropicDecayGrenadeItem.burst(level, impact, getOwner() instanceof Player player ? player : null);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Burst", burst);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        burst = tag.getBoolean("Burst");
    }
}
