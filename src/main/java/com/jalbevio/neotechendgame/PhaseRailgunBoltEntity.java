/*
 * Flies a projectile in a straight line at 16 blocks per tick with no gravity, checking for hits
 * along each step before it moves, until hits or a spent range budget remove it. The mode set at
 * construction and saved to NBT picks one of three behaviours: mode 1 pierces and damages up to
 * nine living targets, mode 2 sets off an area blast at the first entity or block it hits, and any
 * other value deals a heavy double hit with knockback. tick hands each hit to onHit, which reaches
 * onHitEntity or onHitBlock. hitEntityIds lets canStrike skip targets already struck. Particles
 * are sent only on a server level.
 */
package com.jalbevio.neotechendgame;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PhaseRailgunBoltEntity extends Projectile {
    /**
     * Velocity magnitude in blocks per tick, and so also the range used up per tick: the default
     * 768 range lasts 48 ticks.
     */
    private static final double SPEED = 16.0D;
    /**
     * Number of entity hits after which a mode 1 bolt is discarded.
     */
    private static final int CASCADE_LIMIT = 9;

    /**
     * Ids of entities already struck; canStrike rejects them, so the repeated hit scan in tick
     * moves on to the next target instead of finding the same one again.
     */
    private final Set<Integer> hitEntityIds = new HashSet<>();
    private int mode;
    private int cascadeHits;
    /**
     * Blocks still allowed to travel; the 768 default stays when the type-only constructor is used
     * or a save lacks the key.
     */
    private double remainingRange = 768.0D;

    public PhaseRailgunBoltEntity(EntityType<? extends PhaseRailgunBoltEntity> type, Level level) {
        super(type, level);
        // mode stays 0 here, so a bolt built only by this constructor takes the default branch in
        // onHitEntity.
        setNoGravity(true);
    }

    /**
     * Spawns the bolt 1.45 blocks ahead of the owner's eyes along the normalized direction and
     * gives it that direction times SPEED as velocity; a zero direction yields zero velocity,
     * which tick then discards.
     */
    public PhaseRailgunBoltEntity(Level level, LivingEntity owner, int mode, double range, Vec3 direction) {
        this(NeoTechEndgame.PHASE_RAILGUN_BOLT.get(), level);
        this.mode = mode;
        this.remainingRange = range;
        setOwner(owner);
        Vec3 travel = direction.normalize();
        setPos(owner.getEyePosition().add(travel.scale(1.45D)));
        setDeltaMovement(travel.scale(SPEED));
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Re-applies the packet's velocity so the client copy moves along the same path and the
        // renderer can orient it.
        setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 velocity = getDeltaMovement();
        // A near-zero velocity can neither move the bolt nor use up range, so the bolt is removed
        // instead of lingering forever.
        if (velocity.lengthSqr() < 0.001D) {
            discard();
            return;
        }

        // The hit test runs along this tick's path before moving, so a 16-block step cannot skip
        // past a target. It is repeated while the bolt lives, so a piercing bolt strikes every
        // target along the step; targets already hit are no longer found.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canStrike);
        // The loop ends when a scan misses or a handler discards the bolt; every block hit
        // discards, so at most one block is handled per tick.
        while (hit.getType() != HitResult.Type.MISS && !isRemoved()) {
            onHit(hit);
            hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canStrike);
        }
        // A hit that ended the bolt must not be followed by movement or a trail.
        if (isRemoved()) {
            return;
        }

        Vec3 previous = position();
        Vec3 next = previous.add(velocity);
        setPos(next.x, next.y, next.z);
        // Range drops by the step length, e.g. 768 minus 16 per tick reaches 0 on the 48th tick;
        // that last step is still moved and drawn before the discard.
        remainingRange -= velocity.length();
        spawnTrail(previous, next);
        if (remainingRange <= 0.0D) {
            discard();
        }
    }

    private boolean canStrike(Entity entity) {
        // Only living, alive, pickable entities that are not the owner, not yet hit and not allied
        // to a living owner can be struck.
        return entity instanceof LivingEntity target
                && entity != getOwner()
                && entity.isAlive()
                && entity.isPickable()
                && !hitEntityIds.contains(entity.getId())
                && !(getOwner() instanceof LivingEntity owner && owner.isAlliedTo(target));
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (!(hitResult.getEntity() instanceof LivingEntity target)) {
            discard();
            return;
        }

        Vec3 impact = hitResult.getLocation();
        // Recorded before any damage so that the next scan in the same tick passes over this
        // target.
        hitEntityIds.add(target.getId());
        switch (mode) {
            // Piercing mode: 260 damage per target, and the bolt flies on; on the ninth hit
            // cascadeHits reaches CASCADE_LIMIT and the bolt ends.
            case 1 -> {
                target.hurt(damageSource(), 260.0F);
                cascadeHits++;
                impactFlash(impact, 0.6D);
                if (cascadeHits >= CASCADE_LIMIT) {
                    discard();
                }
            }
            case 2 -> {
                target.hurt(damageSource(), 360.0F);
                // Clearing the hurt cooldown lets the breach damage that follows land on this same
                // target in the same tick.
                target.invulnerableTime = 0;
                breach(impact);
                discard();
            }
            default -> {
                target.hurt(damageSource(), 560.0F);
                // Clearing the hurt cooldown lets the 220 magic hit land straight after the 560
                // hit instead of being absorbed by it.
                target.invulnerableTime = 0;
                target.hurt(level().damageSources().magic(), 220.0F);
                // Knockback follows the bolt's flight direction, 1.9 horizontally with a fixed
                // 0.22 upward.
                Vec3 push = getDeltaMovement().normalize().scale(1.9D);
                target.push(push.x, 0.22D, push.z);
                impactFlash(impact, 1.0D);
                discard();
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        Vec3 impact = hitResult.getLocation();
        // Mode 2 breaches on blocks as well; other modes only flash, smaller for mode 1, and every
        // block hit ends the bolt.
        if (mode == 2) {
            breach(impact);
        } else {
            impactFlash(impact, mode == 1 ? 0.7D : 1.0D);
        }
        discard();
    }

    private DamageSource damageSource() {
        // A player owner gets credit for the hit through player attack damage; any other owner, or
        // none, yields magic damage.
        return getOwner() instanceof Player player
                ? player.damageSources().playerAttack(player)
                : level().damageSources().magic();
    }

    private void breach(Vec3 impact) {
        Entity owner = getOwner();
        // Inflating a point by 7 gives a 14-block cube centred on the impact, not a sphere.
        AABB area = new AABB(impact, impact).inflate(7.0D);
        // The directly hit target is not excluded, so in mode 2 it also takes this 160 damage.
        level().getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != owner
                        && candidate.isAlive()
                        && !(owner instanceof LivingEntity living && living.isAlliedTo(candidate)))
                .forEach(target -> {
                    target.hurt(level().damageSources().magic(), 160.0F);
                    Vec3 push = target.position().subtract(impact);
                    // A target standing exactly on the impact point has no away direction, so it
                    // is pushed along the bolt's flight instead.
                    push = push.lengthSqr() < 0.001D ? getDeltaMovement().normalize() : push.normalize();
                    target.push(push.x * 1.15D, 0.28D, push.z * 1.15D);
                });
        // Interaction NONE makes the power 7 explosion destroy no blocks while still dealing its
        // own blast effects.
        level().explode(owner, impact.x, impact.y, impact.z, 7.0F, Level.ExplosionInteraction.NONE);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void spawnTrail(Vec3 previous, Vec3 next) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }

        Vec3 forward = getDeltaMovement().normalize();
        // Each mode has its own primary, accent and tail particles.
        ParticleOptions primary = mode == 2 ? ParticleTypes.REVERSE_PORTAL : mode == 1 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD;
        ParticleOptions accent = mode == 2 ? ParticleTypes.DRAGON_BREATH : mode == 1 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK;
        ParticleOptions tailParticle = mode == 2 ? ParticleTypes.SMOKE : mode == 1 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.REVERSE_PORTAL;
        // Points are about 1.35 blocks apart with at least 4 intervals: a 16-block step gives
        // ceil(11.85) = 12 intervals, so 13 points including both ends.
        int steps = Math.max(4, (int) Math.ceil(previous.distanceTo(next) / 1.35D));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = previous.lerp(next, step / (double) steps);
            server.sendParticles(primary, point.x, point.y, point.z, mode == 1 ? 4 : 2, 0.022D, 0.022D, 0.022D, 0.0D);
            // Accent particles appear on even points only, 0.42 blocks behind each point.
            if (step % 2 == 0) {
                Vec3 tail = point.subtract(forward.scale(0.42D));
                server.sendParticles(accent, tail.x, tail.y, tail.z, mode == 2 ? 3 : 4, 0.07D, 0.07D, 0.07D, mode == 2 ? 0.0D : 0.018D);
            }
        }
        // A tail puff every other tick, 1.15 blocks behind the new position, with negative speed.
        if (tickCount % 2 == 0) {
            Vec3 tail = next.subtract(forward.scale(1.15D));
            server.sendParticles(tailParticle, tail.x, tail.y, tail.z, 4, 0.12D, 0.12D, 0.12D, -0.03D);
        }
    }

    private void impactFlash(Vec3 impact, double scale) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }

        server.sendParticles(ParticleTypes.SONIC_BOOM, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // The spark count is truncated: scale 0.6 gives 16, 0.7 gives 19, and 1.0 gives 28.
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z,
                (int) (28.0D * scale), 0.28D * scale, 0.28D * scale, 0.28D * scale, 0.04D);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("RailMode", mode);
        tag.putInt("CascadeHits", cascadeHits);
        tag.putDouble("RemainingRange", remainingRange);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        mode = tag.getInt("RailMode");
        cascadeHits = tag.getInt("CascadeHits");
        // A missing key keeps the current range instead of zeroing it; a missing mode or cascade
        // count reads as 0.
        remainingRange = tag.contains("RemainingRange") ? tag.getDouble("RemainingRange") : remainingRange;
    }
}
