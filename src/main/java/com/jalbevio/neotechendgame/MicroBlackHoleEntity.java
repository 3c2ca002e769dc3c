/*
 * A projectile that flies in a straight line without gravity until it hits something or runs out
 * of flight time, then anchors in place. While anchored, for a fixed lifetime, it pulls nearby
 * entities toward its center, periodically damages living ones and emits particles and sounds.
 * Each tick goes either to the flight path or to tickAnchored, and anchor is the one switch
 * between them. anchor sets both the local field and the synced flag, so client copies and the
 * renderer see the change through isAnchored. Only the server side applies pull, damage and
 * effects. The anchored state and age are saved and restored with the entity.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MicroBlackHoleEntity extends Projectile {
    /**
     * Once tickCount goes past this value, the projectile anchors where it stands instead of
     * moving on.
     */
    private static final int MAX_FLIGHT_TICKS = 60;
    /**
     * The anchored phase ends when anchoredAge exceeds this. The same value sets the fade, which
     * drops linearly from 1 at anchoring to 0 here.
     */
    private static final int ANCHORED_LIFETIME_TICKS = 300;
    /**
     * The synced copy of the anchored state, so client instances know to switch behaviour and
     * rendering. The plain field below is not synced.
     */
    private static final EntityDataAccessor<Boolean> ANCHORED = SynchedEntityData.defineId(
            MicroBlackHoleEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    /**
     * The local anchored state, written to and read from save data.
     */
    private boolean anchored;
    /**
     * Ticks since anchoring; it is not synced. Each side counts it on its own once it sees the
     * entity as anchored, and it drives growth, fade and the periodic pulses.
     */
    private int anchoredAge;

    public MicroBlackHoleEntity(EntityType<? extends MicroBlackHoleEntity> type, Level level) {
        super(type, level);
        // Gravity is off because tick moves the entity by its velocity directly, with no drag and
        // no fall.
        setNoGravity(true);
    }

    public MicroBlackHoleEntity(Level level, LivingEntity shooter, Vec3 position, Vec3 velocity) {
        this(NeoTechEndgame.MICRO_BLACK_HOLE.get(), level);
        setOwner(shooter);
        setPos(position.x, position.y, position.z);
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(ANCHORED, false);
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Applies the spawn packet's velocity so the client copy follows the same straight path as
        // the server copy.
        setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    @Override
    public void tick() {
        super.tick();
        // Once anchored, the entity never moves or checks for hits again.
        if (isAnchored()) {
            tickAnchored();
            return;
        }

        if (tickCount > MAX_FLIGHT_TICKS) {
            anchor(position());
            return;
        }

        // Ray-casts along the current velocity before moving, with entities filtered by canHit. A
        // block or entity hit anchors at the hit point rather than stepping past it.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHit);
        if (hit.getType() != HitResult.Type.MISS) {
            anchor(hit.getLocation());
            return;
        }

        Vec3 velocity = getDeltaMovement();
        // Moves by the full velocity every tick, so speed stays constant until anchoring.
        setPos(position().add(velocity));
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    getX(), getY(), getZ(),
                    10,
                    0.12, 0.12, 0.12,
                    0.04
            );
            serverLevel.sendParticles(
                    ParticleTypes.END_ROD,
                    getX(), getY(), getZ(),
                    3,
                    0.04, 0.04, 0.04,
                    0.0
            );
        }
    }

    private boolean canHit(Entity entity) {
        // Leaves out the owner so the projectile does not collide with whoever fired it.
        return entity != getOwner() && entity.isAlive() && entity.isPickable();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Entity hits reported through the base projectile handling also anchor, at the hit
        // location.
        anchor(result.getLocation());
    }

    /**
     * Resets the age so growth and fade start from zero. Velocity is zeroed so the anchored entity
     * stays put.
     */
    private void anchor(Vec3 location) {
        this.anchored = true;
        this.entityData.set(ANCHORED, true);
        this.anchoredAge = 0;
        setPos(location.x, location.y, location.z);
        setDeltaMovement(Vec3.ZERO);

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.FLASH,
                    location.x, location.y, location.z,
                    2,
                    0.0, 0.0, 0.0,
                    0.0
            );
            serverLevel.sendParticles(
                    ParticleTypes.SONIC_BOOM,
                    location.x, location.y, location.z,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
            );
            serverLevel.playSound(
                    null,
                    blockPosition(),
                    SoundEvents.GENERIC_EXPLODE,
                    SoundSource.PLAYERS,
                    0.75F,
                    0.35F
            );
        }
    }

    public boolean isAnchored() {
        // On clients the local field stays false, so the synced flag is what reports the anchored
        // state there.
        return anchored || this.entityData.get(ANCHORED);
    }

    public int anchoredAge() {
        return anchoredAge;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the entity renders out to 1024 blocks.
        return distance < 1024.0 * 1024.0;
    }

    private void tickAnchored() {
        this.anchoredAge++;
        if (level() instanceof ServerLevel serverLevel) {
            // Growth rises from 0 to 1 over the first 55 anchored ticks, taking the pull radius
            // from 10 to 64. For example, age 22 gives growth 0.4 and radius 31.6, and age 150
            // gives fade 0.5.
            double growth = Math.min(1.0, this.anchoredAge / 55.0);
            double fade = Math.max(0.0, 1.0 - this.anchoredAge / (double) ANCHORED_LIFETIME_TICKS);
            double radius = 10.0 + growth * 54.0;
            Vec3 center = position();

            pullEntities(serverLevel, center, radius, fade);
            spawnVisuals(serverLevel, center, radius, growth, fade);

            // With the > check, the last anchored tick that still applies pull and visuals is age
            // 300.
            if (this.anchoredAge > ANCHORED_LIFETIME_TICKS) {
                serverLevel.sendParticles(
                        ParticleTypes.FLASH,
                        center.x, center.y, center.z,
                        3,
                        0.0, 0.0, 0.0,
                        0.0
                );
                discard();
            }
        } else if (this.anchoredAge > ANCHORED_LIFETIME_TICKS) {
            discard();
        }
    }

    private void pullEntities(ServerLevel level, Vec3 center, double radius, double fade) {
        // The box is a cheap pre-filter 2 blocks wider than the radius. The exact spherical check
        // follows per entity.
        AABB box = new AABB(center, center).inflate(radius + 2.0);
        double maxSqr = radius * radius;
        for (Entity entity : level.getEntities((Entity) null, box, Entity::isAlive)) {
            if (entity == this || entity.isSpectator()) {
                continue;
            }
            double distSqr = entity.position().distanceToSqr(center);
            if (distSqr > maxSqr) {
                continue;
            }

            // The 0.7 floor keeps closeness below 1 for entities sitting on the center. Worked
            // example with radius 64 and distance 32: closeness is 0.5, pull at full fade is (0.12
            // + 0.25 × 2.35) × 1 = 0.71, and damage is 8 + 33 + 8.75 = 49.75.
            double dist = Math.max(0.7, Math.sqrt(distSqr));
            double closeness = Mth.clamp(1.0 - dist / radius, 0.0, 1.0);
            double pull = (0.12 + closeness * closeness * 2.35) * (0.55 + fade * 0.45);
            Vec3 toward = center.subtract(entity.position()).normalize().scale(pull);
            // Existing motion is damped to 72% before the pull is added. The vertical pull is
            // weakened to 65% and given a small upward bias.
            entity.setDeltaMovement(entity.getDeltaMovement().scale(0.72).add(toward.x, toward.y * 0.65 + 0.025, toward.z));
            // Marks the velocity as changed so the new motion is sent to clients.
            entity.hurtMarked = true;

            // Damage every 10 ticks, rising steeply towards the center
            if (entity instanceof LivingEntity living && this.anchoredAge % 10 == 0) {
                double centralCrush = Math.pow(closeness, 6.0);
                float damage = (float) (8.0 + closeness * closeness * 132.0 + centralCrush * 560.0);
                // Clearing the invulnerability window lets each 10-tick hit land even if the
                // entity was just hurt.
                living.invulnerableTime = 0;
                living.hurt(damageSource(level), damage);
            }
        }
    }

    /**
     * Uses the player-attack type when the owner is a player and magic otherwise. The direct
     * source is this entity and the cause is the owner, with a custom death message key.
     */
    private DamageSource damageSource(ServerLevel level) {
        Entity owner = getOwner();
        DamageSource base;
        if (owner instanceof Player player) {
            base = player.damageSources().playerAttack(player);
        } else {
            base = level.damageSources().magic();
        }

        return new DamageSource(base.typeHolder(), this, owner) {
            @Override
            public Component getLocalizedDeathMessage(LivingEntity entity) {
                return Component.translatable(
                        "death.attack.neotechendgame.spaghettified",
                        entity.getDisplayName()
                );
            }
        };
    }

    private void spawnVisuals(ServerLevel level, Vec3 center, double radius, double growth, double fade) {
        // The visual radius grows from 2.2 to 8 blocks, and the void particle count grows from 72
        // to 168.
        double visualRadius = 2.2 + growth * 5.8;
        int voidBurst = 72 + (int) Math.round(growth * 96.0);
        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                center.x, center.y, center.z,
                voidBurst,
                visualRadius, visualRadius * 0.52, visualRadius,
                0.18
        );
        level.sendParticles(
                ParticleTypes.SQUID_INK,
                center.x, center.y, center.z,
                28 + (int) (growth * 48.0),
                visualRadius * 0.38, visualRadius * 0.24, visualRadius * 0.38,
                0.055
        );

        // Every third tick, three rings of shrinking radius are drawn, each with its own wave
        // phase.
        if (this.anchoredAge % 3 == 0) {
            spawnRing(level, center, visualRadius, 0.0);
            spawnRing(level, center, visualRadius * 0.82, Math.PI / 2.0);
            spawnRing(level, center, visualRadius * 0.60, Math.PI);
        }

        // The hum plays every 20 ticks while fade is above 0.15, which stops it after about age
        // 255.
        if (this.anchoredAge % 20 == 0 && fade > 0.15) {
            level.playSound(
                    null,
                    blockPosition(),
                    SoundEvents.BEACON_AMBIENT,
                    SoundSource.PLAYERS,
                    0.45F,
                    0.45F
            );
        }
    }

    private void spawnRing(ServerLevel level, Vec3 center, double radius, double phase) {
        // There is one point per tenth of a block of radius, with at least 24. For example, a
        // radius of 8 gives 80 points.
        int points = Math.max(24, (int) Math.round(radius * 10.0));
        for (int i = 0; i < points; i++) {
            // Adding 0.08 radians per anchored tick makes the ring rotate over time.
            double angle = Math.PI * 2.0 * i / points + this.anchoredAge * 0.08;
            // The vertical offset completes two waves around the ring, and its height grows with
            // the radius.
            double y = Math.sin(angle * 2.0 + phase) * (0.24 + radius * 0.10);
            level.sendParticles(
                    i % 3 == 0 ? ParticleTypes.SQUID_INK : ParticleTypes.REVERSE_PORTAL,
                    center.x + Math.cos(angle) * radius,
                    center.y + y,
                    center.z + Math.sin(angle) * radius,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
            );
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the local field is stored. Reading restores both it and the synced flag, so clients
        // see a reloaded entity as anchored.
        tag.putBoolean("Anchored", anchored);
        tag.putInt("AnchoredAge", anchoredAge);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        anchored = tag.getBoolean("Anchored");
        this.entityData.set(ANCHORED, anchored);
        anchoredAge = tag.getInt("AnchoredAge");
    }
}
