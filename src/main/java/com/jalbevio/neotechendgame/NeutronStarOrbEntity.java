/*
 * A projectile fired from the neutron star wand that flies in a straight line and starts a micro
 * nuke. Each tick it checks its age, then ray-tests its movement for a block or entity hit, and
 * only moves when neither applies. Detonation hands the position, owner and wand stack to
 * MicroNukeEffects.begin on the server and removes the orb. The wand stack travels with the orb
 * and is saved with it, so later mining and collection decisions use the wand's settings.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Orb that travels in a straight line and starts a micro nuke on impact
 * or after {@link #MAX_LIFETIME} ticks.
 */
public final class NeutronStarOrbEntity extends Projectile {
    private static final int MAX_LIFETIME = 120; // 6 seconds

    /**
     * Stays EMPTY for orbs built by the type constructor until it is set or loaded from save data.
     */
    private ItemStack wandStack = ItemStack.EMPTY;

    public NeutronStarOrbEntity(EntityType<? extends NeutronStarOrbEntity> type, Level level) {
        super(type, level);
        // Gravity is off so the orb keeps its launch velocity, since tick moves it by that
        // velocity without change.
        this.setNoGravity(true);
    }

    public NeutronStarOrbEntity(Level level, LivingEntity owner, Vec3 pos, Vec3 deltaMovement, ItemStack wandStack) {
        this(NeoTechEndgame.NEUTRON_STAR_ORB.get(), level);
        this.setOwner(owner);
        this.setPos(pos.x, pos.y, pos.z);
        this.setDeltaMovement(deltaMovement);
        this.wandStack = wandStack;
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Copies the spawn packet's velocity so the client moves the orb the same way from its
        // first tick.
        this.setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    @Override
    public void tick() {
        super.tick();

        // The age check comes before the hit test, so an orb past its lifetime detonates where it
        // is, even with a hit ahead.
        if (this.tickCount > MAX_LIFETIME) {
            detonate(this.position());
            return;
        }

        // Tests the path the orb is about to travel, so it detonates at the hit point instead of
        // passing through thin targets.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHit);
        if (hit.getType() != HitResult.Type.MISS) {
            detonate(hit.getLocation());
            return;
        }

        Vec3 delta = this.getDeltaMovement();
        // Moves by the full velocity each tick, with no drag applied.
        this.setPos(this.position().add(delta));

        // Particles are sent only by the server; the client's copy of the orb moves but spawns
        // none.
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 5, 0.09, 0.09, 0.09, 0.01);
            serverLevel.sendParticles(ParticleTypes.FIREWORK, this.getX(), this.getY(), this.getZ(), 2, 0.04, 0.04, 0.04, 0.01);
            if (this.tickCount % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    private boolean canHit(Entity entity) {
        // The owner is excluded so the orb cannot hit its shooter right after launch.
        return entity != this.getOwner() && entity.isAlive() && entity.isPickable();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        detonate(result.getLocation());
    }

    private void detonate(Vec3 pos) {
        // The nuke starts only on the server, but the orb is discarded on whichever side reaches
        // this point.
        if (this.level() instanceof ServerLevel serverLevel) {
            MicroNukeEffects.begin(serverLevel, pos, this.getOwner(), this.wandStack);
        }
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stores the wand stack under "WandStack" so a reloaded orb keeps the wand's mining
        // setting; readAdditionalSaveData reads the same key.
        tag.put("WandStack", this.wandStack.save(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.wandStack = ItemStack.of(tag.getCompound("WandStack"));
    }
}
