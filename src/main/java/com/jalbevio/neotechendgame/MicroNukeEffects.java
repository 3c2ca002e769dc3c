/*
 * Runs a multi-stage micro nuke explosion and its lingering aftermath on the server. begin fires
 * the first blast, sends the sun and cloud payloads to nearby players, plays the flash, particles
 * and sound, and registers an Effect in the per-dimension EFFECTS map. onLevelTick then ages each
 * Effect once per server level tick. Each Effect fires three more blasts, poisons players,
 * scorches blocks around the rising fireball when the wand allows mining, and draws the mushroom
 * cloud. Blasts share stagedBlast, which breaks blocks, hands new drops to the owning player and
 * applies distance-scaled damage and knockback.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class MicroNukeEffects {
    /**
     * Length of the particle mushroom cloud in ticks; block scorching runs 40 ticks past it, and
     * the client sun payload lasts 240 ticks past it.
     */
    private static final int VISUAL_TICKS = 880;
    /**
     * Age at which an Effect is dropped from EFFECTS, so poison pulses continue long after the
     * visuals end.
     */
    private static final int TOTAL_TICKS = 6000;
    private static final int POISON_RADIUS = 88;
    private static final int POISON_EFFECT_TICKS = 240;
    private static final double DAMAGE_RADIUS = 60.0;
    /**
     * Active effects keyed by dimension, so each level's tick only advances the effects that
     * belong to it.
     */
    private static final Map<ResourceKey<Level>, List<Effect>> EFFECTS = new HashMap<>();

    private MicroNukeEffects() {
    }

    public static void begin(ServerLevel level, Vec3 center, @Nullable Entity owner, ItemStack wandStack) {
        // Only a server player can collect drops; any other owner, or none, leaves collector null
        // and disables drop collection.
        ServerPlayer collector = owner instanceof ServerPlayer player ? player : null;
        stagedBlast(level, center, owner, collector, wandStack, 18.0F, 52.0, 1450.0F, 3.8, 14.0);

        for (ServerPlayer player : level.players()) {
            // Compares squared distances to avoid a square root; 620 blocks squared is 384400.
            if (player.distanceToSqr(center) <= 620.0 * 620.0) {
                PacketDistributor.PLAYER.with(player).send(new NukeSunPayload(center.x, center.y + 3.0, center.z, VISUAL_TICKS + 240, 10.0F));
                PacketDistributor.PLAYER.with(player).send(new NukeCloudPayload(center.x, center.y, center.z, VISUAL_TICKS,
                        142.0F, 128.0F));
            }
        }

        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 3, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 2, 0.35, 0.35, 0.35, 0.0);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.x, center.y, center.z, 90, 1.6, 1.2, 1.6, 0.08);
        level.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 12.0F, 0.45F);
        // The Effect stores the collector's UUID rather than the player, so it can be looked up
        // again on each later tick.
        EFFECTS.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
                .add(new Effect(center, collector == null ? null : collector.getUUID(), wandStack));
    }

    /**
     * Shared by the first blast in begin and the three later stages in Effect.tick, each with its
     * own size, damage and push values.
     */
    private static void stagedBlast(
            ServerLevel level,
            Vec3 center,
            @Nullable Entity owner,
            @Nullable ServerPlayer collector,
            ItemStack wandStack,
            float blastRadius,
            double damageRadius,
            float maxDamage,
            double basePush,
            double falloffPush
    ) {
        MIExplosiveRetune.runNukeDamage(level, () -> {
            AABB dropArea = new AABB(center, center).inflate(blastRadius + 4.0);
            // Snapshots item entities already near the blast so that only drops created by this
            // explosion are collected afterwards.
            Set<UUID> existingDrops = level.getEntitiesOfClass(ItemEntity.class, dropArea).stream()
                    .map(Entity::getUUID)
                    .collect(Collectors.toSet());
            boolean miningEnabled = NeutronStarWandItem.isMiningEnabled(wandStack);
            // With mining off, the explosion uses interaction NONE and its block flag is false; it
            // still hurts and pushes, but no blocks are broken.
            level.explode(
                    owner,
                    center.x,
                    center.y,
                    center.z,
                    blastRadius,
                    miningEnabled,
                    miningEnabled ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE
            );
            if (miningEnabled) {
                collectExplosionDrops(level, dropArea, existingDrops, collector, wandStack);
            }

            AABB area = new AABB(center, center).inflate(damageRadius);
            // The box is square, so the exact distance check below removes entities in its
            // corners.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                double distance = Math.sqrt(target.position().distanceToSqr(center));
                if (distance > damageRadius) {
                    continue;
                }
                // Falloff runs linearly from 1.0 at the center to 0.38 at the edge; for example,
                // 26 blocks out of 52 gives 1 - 0.5 * 0.62 = 0.69, so the first stage deals 1450 *
                // 0.69 = 1000.5.
                float falloff = 1.0F - (float) (distance / damageRadius) * 0.62F;
                // Clears hurt immunity so a stage can still land when it follows another hit
                // within a few ticks.
                target.invulnerableTime = 0;
                target.hurt(level.damageSources().explosion(null, owner), maxDamage * falloff);
                Vec3 push = target.position().subtract(center);
                // A target standing on the center has no direction to normalize, so it gets no
                // push.
                if (push.lengthSqr() > 0.001) {
                    // Horizontal push grows with falloff; at falloff 0.69 in the first stage it is
                    // 3.8 + 0.69 * 14 = 13.46, with an upward push of 0.7 + 0.69 * 1.5 = 1.735.
                    push = push.normalize().scale(basePush + falloff * falloffPush);
                    target.push(push.x, 0.7 + falloff * 1.5, push.z);
                }
            }
        });
    }

    private static void collectExplosionDrops(
            ServerLevel level,
            AABB area,
            Set<UUID> existingDrops,
            @Nullable ServerPlayer collector,
            ItemStack wandStack
    ) {
        // Without a player there is nobody to give drops to, so they stay in the world.
        if (collector == null) {
            return;
        }
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, area)) {
            if (!existingDrops.contains(itemEntity.getUUID())) {
                NeutronStarWandItem.collectMinedEntity(collector, wandStack, itemEntity);
            }
        }
    }

    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on the server advances effects, so each effect ages once per level
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        List<Effect> effects = EFFECTS.get(level.dimension());
        if (effects == null || effects.isEmpty()) {
            return;
        }
        Iterator<Effect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            effect.tick(level);
            if (effect.age >= TOTAL_TICKS) {
                // Removing through the iterator keeps the loop valid while expired effects are
                // dropped.
                iterator.remove();
            }
        }
        if (effects.isEmpty()) {
            // Removes the empty list so dimensions with no active effects leave no key behind.
            EFFECTS.remove(level.dimension());
        }
    }

    /**
     * Clamps value into the 0 to 1 range between the edges, then eases it; for example, edges 0.02
     * and 0.72 with value 0.37 give x = 0.5 and a result of 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float x = Math.max(0.0F, Math.min(1.0F, (value - edge0) / (edge1 - edge0)));
        return x * x * (3.0F - 2.0F * x);
    }

    private static final class Effect {
        private final Vec3 center;
        @Nullable
        private final UUID collectorId;
        private final ItemStack wandStack;
        /**
         * Incremented at the start of each tick, so the first tick runs at age 1.
         */
        private int age;

        private Effect(Vec3 center, @Nullable UUID collectorId, ItemStack wandStack) {
            this.center = center;
            this.collectorId = collectorId;
            this.wandStack = wandStack;
        }

        private void tick(ServerLevel level) {
            this.age++;
            // Looked up again each tick, so the collector becomes null while the player is
            // offline.
            ServerPlayer collector = collectorId == null ? null : level.getServer().getPlayerList().getPlayer(collectorId);
            // The blast owner is used only when the collector is in this same level; otherwise
            // later blasts have no owner.
            Entity blastOwner = collector != null && collector.level() == level ? collector : null;
            // After the first blast in begin, three more stages fire at ages 8, 22 and 42, each a
            // little higher, with the widest at age 22.
            if (age == 8) {
                stagedBlast(level, center.add(0.0, 0.9, 0.0), blastOwner, collector, wandStack, 23.0F, 66.0, 1900.0F, 4.8, 19.0);
            } else if (age == 22) {
                stagedBlast(level, center.add(0.0, 1.8, 0.0), blastOwner, collector, wandStack, 30.0F, 82.0, 2600.0F, 5.8, 24.0);
            } else if (age == 42) {
                stagedBlast(level, center.add(0.0, 3.2, 0.0), blastOwner, collector, wandStack, 25.0F, 76.0, 1850.0F, 5.0, 18.0);
            }
            // Poison is reapplied every 40 ticks for the whole 6000-tick life; each 240-tick dose
            // overlaps the next.
            if (age % 40 == 0) {
                poisonNearbyPlayers(level);
            }
            damageRisingFireballBlocks(level, collector);
            // Poison and scorching must run before this return, because the particle visuals stop
            // after VISUAL_TICKS.
            if (age > VISUAL_TICKS) {
                return;
            }

            // life goes from 0 to 1 over the visual span; at age 440 it is 0.5, which makes rise
            // 0.68, cap about 0.94 and fade 1.
            float life = age / (float) VISUAL_TICKS;
            float rise = smoothstep(0.02F, 0.72F, life);
            float cap = smoothstep(0.06F, 0.52F, life);
            float fade = 1.0F - smoothstep(0.78F, 1.0F, life);

            if (age % 2 == 0) {
                spawnStem(level, rise, fade);
                spawnCap(level, rise, cap, fade);
            }
            // A short burst of soul flames that rises and widens during the first 100 ticks.
            if (age < 100 && age % 4 == 0) {
                double radius = 0.65 + age * 0.014;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.x, center.y + age * 0.018, center.z, 12, radius, radius * 0.65, radius, 0.025);
            }
        }

        private void poisonNearbyPlayers(ServerLevel level) {
            // 88 squared is 7744 blocks squared.
            double radiusSqr = POISON_RADIUS * POISON_RADIUS;
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) {
                    continue;
                }
                if (player.position().distanceToSqr(center) <= radiusSqr) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_EFFECT_TICKS, 0, true, true));
                }
            }
        }

        private void damageRisingFireballBlocks(ServerLevel level, @Nullable ServerPlayer collector) {
            if (!NeutronStarWandItem.isMiningEnabled(wandStack) || age > VISUAL_TICKS + 40) {
                return;
            }
            // Scorching runs every 2 ticks before age 680 and every 3 ticks after.
            int blockInterval = age < 680 ? 2 : 3;
            if (age % blockInterval != 0) {
                return;
            }

            // Fireball progress is measured over 1040 ticks, but scorching stops at age 920, so
            // this never reaches 1.
            float fireballLife = Math.min(1.0F, age / (float) (VISUAL_TICKS + 160));
            double bloom = Math.pow(smoothstep(0.04F, 0.86F, fireballLife), 0.70);
            double rise = smoothstep(0.08F, 0.94F, fireballLife);
            double y = center.y + 1.8 + rise * 66.0;
            // At the start, bloom and rise are 0, so radius is 11 + 46 * 0.14 = 17.44 and attempts
            // is 560 + 732 = 1292.
            double radius = 11.0 + 46.0 * (0.14 + bloom * 0.60 + rise * 0.26);
            int attempts = 560 + (int) Math.round(radius * 42.0);

            MIExplosiveRetune.scorchFireballBlocks(level, new Vec3(center.x, y, center.z), radius, attempts, 0.34, collector, wandStack);
            // A second, narrower shell 8 blocks below the fireball, kept at least 1 block above
            // the center.
            MIExplosiveRetune.scorchFireballBlocks(level, new Vec3(center.x, Math.max(center.y + 1.0, y - 8.0), center.z), radius * 0.78, Math.max(420, attempts * 3 / 4), 0.35, collector, wandStack);
            // A third, smaller shell 7 blocks above the fireball, capped at 68 blocks above the
            // center.
            MIExplosiveRetune.scorchFireballBlocks(level, new Vec3(center.x, Math.min(center.y + 68.0, y + 7.0), center.z), radius * 0.60, Math.max(320, attempts / 2), 0.36, collector, wandStack);
            damageSitePulseBlocks(level, fireballLife, collector);
        }

        private void damageSitePulseBlocks(ServerLevel level, float fireballLife, @Nullable ServerPlayer collector) {
            // Called only on ticks that pass the interval check in damageRisingFireballBlocks, so
            // after age 680 it fires only on multiples of 24.
            if (age > VISUAL_TICKS + 40 || age % 8 != 0) {
                return;
            }
            double pulse = smoothstep(0.02F, 0.86F, fireballLife);
            // The pulse radius grows from 18 to 82 while its center climbs up to 26 blocks.
            double radius = 18.0 + pulse * 64.0;
            double y = center.y + 0.8 + pulse * 26.0;
            int attempts = 460 + (int) Math.round(radius * 28.0);
            MIExplosiveRetune.scorchFireballBlocks(level, new Vec3(center.x, y, center.z), radius, attempts, 0.32, collector, wandStack);
        }

        private void spawnStem(ServerLevel level, float rise, float fade) {
            // The stem grows from 16 layers over 6 blocks to 38 layers over 64 blocks as rise goes
            // from 0 to 1.
            int layers = 16 + (int) (rise * 22.0F);
            double height = 6.0 + rise * 58.0;
            for (int layer = 0; layer < layers; layer++) {
                double fraction = layer / (double) Math.max(1, layers - 1);
                double y = center.y + 0.4 + fraction * height;
                // Width grows with the square of height, from 0.32 at the base to 3.52 at the top,
                // so the stem flares out under the cap.
                double width = 0.32 + fraction * fraction * 3.2;
                ParticleOptions options = layer % 3 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE;
                // Each layer still gets at least one particle when fade reaches 0.
                level.sendParticles(options, center.x, y, center.z, Math.max(1, (int) (4.0F * fade)), width, 0.16, width, 0.012);
            }
        }

        private void spawnCap(ServerLevel level, float rise, float cap, float fade) {
            // cap stays 0 until life passes 0.06, about age 53, so no cap is drawn before then.
            if (cap <= 0.01F) {
                return;
            }
            double y = center.y + 12.0 + rise * 58.0;
            double radius = 2.0 + cap * 24.0;
            int puffs = 22 + (int) (cap * 52.0F);
            for (int index = 0; index < puffs; index++) {
                // Puffs are spread evenly around a circle that turns slowly with age; the index %
                // 3 offset breaks up the even spacing.
                double angle = Math.PI * 2.0 * index / puffs + age * 0.006 + (index % 3) * 0.19;
                double localRadius = radius * (0.55 + (index % 5) * 0.10);
                double x = center.x + Math.cos(angle) * localRadius;
                double z = center.z + Math.sin(angle) * localRadius;
                // localRadius runs from 0.55 to 0.95 of the radius, so dome lifts the inner puffs
                // by up to 2.4 blocks and the outer ones by about 0.65, giving a rounded top.
                double dome = (1.0 - localRadius / (radius * 1.1)) * 4.8;
                ParticleOptions options = index % 4 == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE;
                level.sendParticles(options, x, y + dome + Math.sin(angle * 3.0) * 0.45, z, Math.max(1, (int) (2.0F * fade)), 0.45 + cap * 0.65, 0.35, 0.45 + cap * 0.65, 0.008);
            }
        }
    }
}
