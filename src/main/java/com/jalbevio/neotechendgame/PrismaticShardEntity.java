/*
 * Homing projectile that lives at most MAX_LIFETIME ticks. Each tick it steers toward its
 * remembered living target, checks for a hit along its move vector, then moves by its velocity and
 * emits particles. An entity hit damages and pushes the target, bursts particles and removes the
 * shard; a block hit or timeout fades it out. mode changes steering strength and particle choices.
 * Target UUID, mode, damage, push and speed persist in NBT.
 */
package com.jalbevio.neotechendgame;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PrismaticShardEntity extends Projectile {
    /**
     * At 20 ticks per second, 90 ticks is about 4.5 seconds.
     */
    private static final int MAX_LIFETIME = 90;

    @Nullable
    private UUID targetUuid;
    /**
     * -1 means no cached runtime id. The id is not saved, so findTarget recovers it from
     * targetUuid.
     */
    private int targetId = -1;
    private int mode;
    /**
     * These defaults apply to the EntityType constructor path. readAdditionalSaveData overwrites
     * every field except speed when its key is missing.
     */
    private float damage = 4.0F;
    private double pushStrength = 0.08D;
    private double verticalPush = 0.02D;
    private double speed = 3.35D;

    public PrismaticShardEntity(EntityType<? extends PrismaticShardEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public PrismaticShardEntity(
            Level level,
            LivingEntity owner,
            @Nullable LivingEntity target,
            Vec3 launchPos,
            Vec3 direction,
            int mode,
            float damage,
            double pushStrength,
            double verticalPush,
            double speed
    ) {
        this(NeoTechEndgame.PRISMATIC_SHARD.get(), level);
        this.setOwner(owner);
        this.setPos(launchPos.x, launchPos.y, launchPos.z);
        this.mode = mode;
        this.damage = damage;
        this.pushStrength = pushStrength;
        this.verticalPush = verticalPush;
        this.speed = speed;
        if (target != null) {
            this.targetUuid = target.getUUID();
            this.targetId = target.getId();
        }
        // A near-zero direction can't be normalized, so the owner's look vector is used instead.
        // Either way the vector is unit length, so speed 3.35 gives 3.35 blocks per tick.
        Vec3 launch = direction.lengthSqr() < 0.001D
                ? owner.getLookAngle()
                : direction.normalize();
        this.setDeltaMovement(launch.scale(speed));
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > MAX_LIFETIME) {
            this.fade(this.position());
            return;
        }

        LivingEntity target = this.findTarget();
        Vec3 velocity = this.getDeltaMovement();
        if (target != null) {
            // The shard aims slightly below the eyes. lerp moves velocity part way toward
            // full-speed pursuit. For example, current (3.35,0,0), desired (0,0,3.35) and factor
            // 0.4 give (2.01,0,1.34). Mode 2 turns more slowly, at 0.22.
            Vec3 targetPoint = target.getEyePosition().add(0.0D, -0.15D, 0.0D);
            Vec3 desired = targetPoint.subtract(this.position()).normalize().scale(this.speed);
            velocity = velocity.lerp(desired, this.mode == 2 ? 0.22D : 0.4D);
            this.setDeltaMovement(velocity);
        }

        // The hit test uses the velocity just set. onHit discards the shard, so the isRemoved
        // check stops it from moving or trailing afterwards.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canStrike);
        if (hit.getType() != HitResult.Type.MISS) {
            this.onHit(hit);
        }
        if (this.isRemoved()) {
            return;
        }

        // Position is advanced manually by the velocity with no drag. Without a target, the
        // velocity never changes.
        Vec3 next = this.position().add(velocity);
        this.setPos(next.x, next.y, next.z);
        this.spawnTrail(velocity);
    }

    private boolean canStrike(Entity entity) {
        if (!(entity instanceof LivingEntity target)
                || target == this.getOwner()
                || !target.isAlive()
                || !target.isPickable()) {
            return false;
        }
        // When a target was given, only that entity, matched by id or UUID, can be struck; other
        // mobs are passed through.
        if (this.targetUuid != null && target.getId() != this.targetId && !target.getUUID().equals(this.targetUuid)) {
            return false;
        }
        Entity owner = this.getOwner();
        // A non-living or missing owner has no allies, so the hit is allowed.
        return !(owner instanceof LivingEntity livingOwner) || !livingOwner.isAlliedTo(target);
    }

    @Nullable
    private LivingEntity findTarget() {
        // The cached id lookup is tried first. Only a server level can resolve the UUID, which
        // refreshes targetId, for example after reload. A dead or missing target returns null and
        // the shard flies straight.
        Entity directTarget = this.targetId >= 0 ? this.level().getEntity(this.targetId) : null;
        if (directTarget instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        if (this.targetUuid != null && this.level() instanceof ServerLevel serverLevel) {
            Entity savedTarget = serverLevel.getEntity(this.targetUuid);
            if (savedTarget instanceof LivingEntity living && living.isAlive()) {
                this.targetId = living.getId();
                return living;
            }
        }
        return null;
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (hitResult.getEntity() instanceof LivingEntity target) {
            target.hurt(this.damageSource(), this.damage);
            // Knockback follows the flight direction, or runs from shard to target when the shard
            // is nearly still. verticalPush is added unscaled.
            Vec3 path = this.getDeltaMovement().lengthSqr() < 0.001D
                    ? target.position().subtract(this.position()).normalize()
                    : this.getDeltaMovement().normalize();
            target.push(path.x * this.pushStrength, this.verticalPush, path.z * this.pushStrength);
            this.burst(hitResult.getLocation(), target);
        }
        // The shard is discarded even when the struck entity is not living.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        this.fade(hitResult.getLocation());
    }

    private DamageSource damageSource() {
        Entity owner = this.getOwner();
        if (owner instanceof Player player) {
            // A player owner gets a player attack source. Any other owner, including none, gets
            // magic.
            return player.damageSources().playerAttack(player);
        }
        return this.level().damageSources().magic();
    }

    private void spawnTrail(Vec3 velocity) {
        // sendParticles exists only on ServerLevel, so clients spawn nothing here.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 direction = velocity.lengthSqr() < 0.001D ? Vec3.ZERO : velocity.normalize();
        Vec3 tail = this.position().subtract(direction.scale(this.mode == 2 ? 0.38D : 0.55D));
        ParticleOptions primary = this.primaryParticle();
        // 25.0 is 5 blocks squared. Near the owner, only one tight particle is sent and the tail
        // effects are skipped.
        boolean nearOwner = this.getOwner() != null && this.distanceToSqr(this.getOwner()) < 25.0D;
        serverLevel.sendParticles(primary, this.position().x, this.position().y, this.position().z,
                nearOwner ? 1 : (this.mode == 0 ? 2 : 3), nearOwner ? 0.006D : 0.025D,
                nearOwner ? 0.006D : 0.025D, nearOwner ? 0.006D : 0.025D, 0.0D);
        if (nearOwner) {
            return;
        }
        // WITCH every third tick, otherwise SCULK_SOUL; mode 1 sends three per tick.
        serverLevel.sendParticles((this.tickCount % 3 == 0 ? ParticleTypes.WITCH : ParticleTypes.SCULK_SOUL),
                tail.x, tail.y, tail.z, this.mode == 1 ? 3 : 1, 0.045D, 0.045D, 0.045D, 0.0D);
        if (this.tickCount % 4 == 0) {
            // Every fourth tick, a spark is placed at the tail, up to ±0.175 sideways and 0.08 up.
            Vec3 shard = tail.add((this.level().random.nextDouble() - 0.5D) * 0.35D, 0.08D,
                    (this.level().random.nextDouble() - 0.5D) * 0.35D);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, shard.x, shard.y, shard.z, 1,
                    0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private ParticleOptions primaryParticle() {
        return this.mode == 2
                ? ParticleTypes.CRIT
                : this.mode == 1 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK;
    }

    private void burst(Vec3 impact, LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(ParticleTypes.FLASH, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.sendParticles(this.primaryParticle(), impact.x, impact.y, impact.z,
                this.mode == 2 ? 20 : 11, 0.18D, 0.18D, 0.18D, 0.02D);
        Vec3 center = target.getEyePosition().add(0.0D, -0.18D, 0.0D);
        // Sends a ring of 3 or, in mode 1, 5 soul particles at radius 0.55 (120° or 72° apart),
        // each one 0.04 higher than the last.
        for (int shard = 0; shard < (this.mode == 1 ? 5 : 3); shard++) {
            double angle = Math.PI * 2.0D * shard / (this.mode == 1 ? 5.0D : 3.0D);
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, center.x + Math.cos(angle) * 0.55D,
                    center.y + shard * 0.04D, center.z + Math.sin(angle) * 0.55D, 2, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private void fade(Vec3 impact) {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, impact.x, impact.y, impact.z, 4,
                    0.09D, 0.09D, 0.09D, 0.0D);
        }
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the UUID is saved, because entity ids change between loads.
        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }
        tag.putInt("Mode", this.mode);
        tag.putFloat("Damage", this.damage);
        tag.putDouble("PushStrength", this.pushStrength);
        tag.putDouble("VerticalPush", this.verticalPush);
        tag.putDouble("Speed", this.speed);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.targetUuid = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        // Missing keys read as 0 for mode, damage and push. Speed keeps its current value when
        // absent.
        this.mode = tag.getInt("Mode");
        this.damage = tag.getFloat("Damage");
        this.pushStrength = tag.getDouble("PushStrength");
        this.verticalPush = tag.getDouble("VerticalPush");
        this.speed = tag.contains("Speed") ? tag.getDouble("Speed") : this.speed;
    }
}
