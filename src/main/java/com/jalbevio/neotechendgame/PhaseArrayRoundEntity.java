/*
 * Flies a homing projectile at a living target, hurts the first living entity its path touches
 * and, in blast modes, splashes damage over a sphere before removing itself. The fire-mode
 * constructor sets damage, blast radius and speed and aims the first velocity at the target's
 * eyes. Each tick then finds the target again, bends velocity toward it, sweeps for an entity hit
 * along the next step, and moves and draws its trail only if no hit discarded it. Target UUID,
 * damage, radius and speed are saved; the numeric target id is not.
 */
package com.jalbevio.neotechendgame;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PhaseArrayRoundEntity extends Projectile {
    /**
     * Lifetime in ticks; tick discards the round as soon as tickCount passes this value, so a
     * round that never hits still goes away.
     */
    private static final int MAX_LIFETIME = 180;

    @Nullable
    private UUID targetUuid;
    /**
     * Cached network id of the target, -1 when unknown. It is not saved, so after loading it stays
     * -1 until findTarget refreshes it from targetUuid.
     */
    private int targetId = -1;
    /**
     * Defaults apply only to rounds built from the type alone; the fire-mode constructor and
     * readAdditionalSaveData overwrite them.
     */
    private float damage = 180.0F;
    /**
     * A value of zero or less selects single-target behaviour: no splash in detonate, a smaller
     * hit box, a stronger steering blend and weaker knockback.
     */
    private float blastRadius;
    private double speed = 3.1D;

    public PhaseArrayRoundEntity(EntityType<? extends PhaseArrayRoundEntity> type, Level level) {
        super(type, level);
        // Gravity is off; position changes only through the setPos call in tick, driven by the
        // velocity vector.
        this.setNoGravity(true);
    }

    public PhaseArrayRoundEntity(
        Level level,
        Vec3 launchPos,
        LivingEntity target,
        PhaseArrayControllerBlockEntity.FireMode mode
    ) {
        this(NeoTechEndgame.PHASE_ARRAY_ROUND.get(), level);
        this.setPos(launchPos.x, launchPos.y, launchPos.z);
        this.targetUuid = target.getUUID();
        this.targetId = target.getId();
        this.damage = mode.damage();
        this.blastRadius = mode.blastRadius();
        this.speed = mode.roundSpeed();
        // Initial velocity is the unit vector from launch point to target eyes times speed; a
        // target 10 blocks due east at speed 3.1 gives (3.1, 0, 0).
        this.setDeltaMovement(target.getEyePosition().subtract(launchPos).normalize().scale(this.speed));
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // The client copy takes its velocity from the spawn packet; its targetId stays -1 and UUID
        // lookup is server only, so it never steers and keeps this velocity.
        this.setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > MAX_LIFETIME) {
            this.discard();
            return;
        }

        LivingEntity target = findTarget();
        Vec3 velocity = this.getDeltaMovement();
        if (target != null) {
            Vec3 desired = target.getEyePosition().subtract(this.position()).normalize().scale(this.speed);
            // Each tick moves velocity a fixed fraction toward the desired vector: from (3.1, 0,
            // 0) toward (0, 0, 3.1) with 0.34 gives (2.046, 0, 1.054). Speed dips during a turn
            // and recovers as the round lines up. With no target the last velocity is kept, so the
            // round flies straight.
            velocity = velocity.lerp(desired, this.blastRadius > 0F ? 0.22D : 0.34D);
            this.setDeltaMovement(velocity);
        }

        Vec3 next = this.position().add(velocity);
        // Sweeps from the current position to next inside the box stretched along velocity and
        // grown by 1.35 or 0.9, so near misses still count; Double.MAX_VALUE sets no distance
        // limit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
            this,
            this.position(),
            next,
            this.getBoundingBox().expandTowards(velocity).inflate(this.blastRadius > 0F ? 1.35D : 0.9D),
            this::canHit,
            Double.MAX_VALUE
        );
        // Only entities are tested here, and the move below uses setPos, so terrain does not stop
        // the round.
        if (hit != null) {
            this.onHitEntity(hit);
        }
        // onHitEntity always ends in detonate, which discards, so after any hit this return skips
        // the move and trail.
        if (this.isRemoved()) {
            return;
        }

        this.setPos(next.x, next.y, next.z);
        this.spawnTrail();
    }

    private boolean canHit(Entity entity) {
        // Any living, alive and pickable entity qualifies, not just the chosen target, so the
        // round strikes whatever it meets first.
        return entity instanceof LivingEntity target && target.isAlive() && target.isPickable();
    }

    @Nullable
    private LivingEntity findTarget() {
        // Fast lookup by numeric id; it works on both sides but needs a valid cached id.
        Entity target = this.targetId >= 0 ? this.level().getEntity(this.targetId) : null;
        if (target instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        // UUID fallback runs only on a server level and caches the id so later ticks take the fast
        // path.
        if (this.targetUuid != null && this.level() instanceof ServerLevel serverLevel) {
            Entity byUuid = serverLevel.getEntity(this.targetUuid);
            if (byUuid instanceof LivingEntity living && living.isAlive()) {
                this.targetId = living.getId();
                return living;
            }
        }
        return null;
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (hitResult.getEntity() instanceof LivingEntity target) {
            target.hurt(this.level().damageSources().magic(), this.damage);
            // Knockback follows the flight direction horizontally, with 0.90 strength for blast
            // rounds and 0.42 otherwise, plus a fixed 0.14 lift.
            Vec3 push = this.getDeltaMovement().normalize().scale(this.blastRadius > 0F ? 0.90D : 0.42D);
            target.push(push.x, 0.14D, push.z);
        }
        // Runs even when the hit entity is not living, so every entity hit ends the round.
        this.detonate(hitResult.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // A block hit only emits particles and leaves the round alive.
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 phasePoint = hitResult.getLocation();
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, phasePoint.x, phasePoint.y, phasePoint.z, 5, 0.12D, 0.12D, 0.12D, -0.03D);
        }
    }

    private void detonate(Vec3 impact) {
        if (this.blastRadius > 0F) {
            // A cube of half-size blastRadius around the impact; the squared-distance test below
            // trims it to a sphere, so radius 4 admits squared distance up to 16.
            AABB area = new AABB(impact, impact).inflate(this.blastRadius);
            for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                if (target.distanceToSqr(impact) <= this.blastRadius * this.blastRadius) {
                    // Splash deals 42% of damage, 75.6 for 180. The directly struck entity is
                    // usually inside the sphere, so hurt is called on it a second time.
                    target.hurt(this.level().damageSources().magic(), this.damage * 0.42F);
                    Vec3 offset = target.position().subtract(impact);
                    // An entity standing at the impact point has no usable offset, so the push
                    // falls back to the flight direction.
                    Vec3 push = offset.lengthSqr() < 0.001D ? this.getDeltaMovement().normalize() : offset.normalize();
                    target.push(push.x * 0.72D, 0.20D, push.z * 0.72D);
                }
            }
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Spark count and spread grow with the radius: 64 sparks for blast rounds, 26
            // otherwise; spread is 0.28 + 0.06 × radius, so 0.58 at radius 5.
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z, this.blastRadius > 0F ? 64 : 26, 0.28D + this.blastRadius * 0.06D, 0.28D + this.blastRadius * 0.06D, 0.28D + this.blastRadius * 0.06D, 0.05D);
            serverLevel.sendParticles(ParticleTypes.FLASH, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            if (this.blastRadius >= 5F) {
                serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // Discarded after the effects so the particle calls still see a live entity.
        this.discard();
    }

    private void spawnTrail() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // Point 0.42 blocks behind the round along its flight direction, where the secondary
            // particles appear.
            Vec3 back = this.position().subtract(this.getDeltaMovement().normalize().scale(0.42D));
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.position().x, this.position().y, this.position().z, this.blastRadius > 0F ? 8 : 4, 0.05D, 0.05D, 0.05D, 0.015D);
            // END_ROD on every third tick, SCULK_SOUL on the rest.
            serverLevel.sendParticles(this.tickCount % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SCULK_SOUL, back.x, back.y, back.z, 2, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when known; a missing key reads back as null.
        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }
        tag.putFloat("Damage", this.damage);
        tag.putFloat("BlastRadius", this.blastRadius);
        tag.putDouble("Speed", this.speed);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.targetUuid = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        // CompoundTag.getFloat yields 0 for a missing key, so a tag without these entries loads a
        // round with no damage and no splash.
        this.damage = tag.getFloat("Damage");
        this.blastRadius = tag.getFloat("BlastRadius");
        // Speed keeps the 3.1 default when the key is absent.
        this.speed = tag.contains("Speed") ? tag.getDouble("Speed") : this.speed;
    }
}
