/*
 * Turns a dropped stabilized heart of a star and a nearby dropped photonic circuit into one noetic
 * stellar matter item through a short animated fusion. At the end of each server level tick,
 * onLevelTick advances that dimension's fusions. On even game ticks it scans item entities within
 * 12 blocks of any player and pairs each heart with the nearest unused circuit within 3.5 blocks.
 * Starting a fusion takes one item from each entity and queues a Fusion under the dimension in
 * ACTIVE. The Fusion spirals display copies in, collapses them into the result, and is dropped
 * after TOTAL_TICKS; CLAIMED_VISUALS keeps those display entities out of later scans.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.TickEvent;

final class NoeticStellarFusion {
    /**
     * Largest heart-to-circuit distance for pairing, compared squared as 12.25.
     */
    private static final double SEARCH_RADIUS = 3.5D;
    /**
     * Ticks the display items spiral in; the result appears on the tick after, at age 49.
     */
    private static final int ORBIT_TICKS = 48;
    /**
     * Age at which a Fusion ends; ages 50 to 57 do nothing, and age 58 clears visuals and returns
     * true.
     */
    private static final int TOTAL_TICKS = 58;
    /**
     * Running fusions per dimension; a dimension's list is removed once it empties.
     */
    private static final Map<ResourceKey<Level>, List<Fusion>> ACTIVE = new HashMap<>();
    /**
     * UUIDs of display item entities, excluded from pairing so a fusion never consumes its own
     * visuals.
     */
    private static final Set<UUID> CLAIMED_VISUALS = new HashSet<>();

    private NoeticStellarFusion() {
    }

    static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        tickFusions(level);
        // Fusions advance every tick, but new pairs are looked for only on even game ticks.
        if ((level.getGameTime() & 1L) == 0L) {
            discoverPairs(level);
        }
    }

    private static void discoverPairs(ServerLevel level) {
        // A linked map drops entities seen by several players while keeping first-seen order,
        // which sets the order hearts are paired in.
        Map<UUID, ItemEntity> nearby = new LinkedHashMap<>();
        for (ServerPlayer player : level.players()) {
            AABB search = player.getBoundingBox().inflate(12.0D);
            for (ItemEntity item : level.getEntitiesOfClass(
                    ItemEntity.class,
                    search,
                    entity -> entity.isAlive() && !entity.getItem().isEmpty() && !CLAIMED_VISUALS.contains(entity.getUUID())
            )) {
                nearby.putIfAbsent(item.getUUID(), item);
            }
        }

        // Each entity is one candidate regardless of stack size, so a stack of hearts starts at
        // most one fusion per scan.
        List<ItemEntity> hearts = new ArrayList<>();
        List<ItemEntity> circuits = new ArrayList<>();
        for (ItemEntity item : nearby.values()) {
            if (item.getItem().is(NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get())) {
                hearts.add(item);
            } else if (item.getItem().is(NeoTechEndgame.PHOTONIC_CIRCUIT.get())) {
                circuits.add(item);
            }
        }

        // A circuit entity is used at most once per scan, even if consumeOne leaves items in it.
        Set<UUID> usedCircuits = new HashSet<>();
        for (ItemEntity heart : hearts) {
            ItemEntity circuit = nearestCircuit(heart, circuits, usedCircuits);
            if (circuit == null) {
                continue;
            }
            usedCircuits.add(circuit.getUUID());
            beginFusion(level, heart, circuit);
        }
    }

    /**
     * Linear search starting from the squared radius, so only circuits within 3.5 blocks qualify;
     * with <= a later circuit at equal distance replaces an earlier one. Returns null when none
     * qualify.
     */
    private static ItemEntity nearestCircuit(ItemEntity heart, List<ItemEntity> circuits, Set<UUID> usedCircuits) {
        ItemEntity nearest = null;
        double nearestDistance = SEARCH_RADIUS * SEARCH_RADIUS;
        for (ItemEntity circuit : circuits) {
            if (usedCircuits.contains(circuit.getUUID())) {
                continue;
            }
            double distance = heart.distanceToSqr(circuit);
            if (distance <= nearestDistance) {
                nearest = circuit;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static void beginFusion(ServerLevel level, ItemEntity heart, ItemEntity circuit) {
        // The one-item copies are taken before consumeOne shrinks the live stacks, since a stack
        // of one would otherwise already be empty.
        ItemStack heartVisual = singleCopy(heart);
        ItemStack circuitVisual = singleCopy(circuit);
        Vec3 heartOrigin = heart.position();
        Vec3 circuitOrigin = circuit.position();
        // The center is the midpoint of the two items raised 1.15 blocks; for items at y 64 and 66
        // it sits at y 66.15.
        Vec3 center = heartOrigin.add(circuitOrigin).scale(0.5D).add(0.0D, 1.15D, 0.0D);

        consumeOne(heart);
        consumeOne(circuit);
        ACTIVE.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
                .add(new Fusion(center, heartOrigin, circuitOrigin, heartVisual, circuitVisual));
    }

    private static ItemStack singleCopy(ItemEntity entity) {
        ItemStack copy = entity.getItem().copy();
        copy.setCount(1);
        return copy;
    }

    /**
     * Shrinks the entity's own stack by one, removing the entity once empty and otherwise setting
     * the stack back on it.
     */
    private static void consumeOne(ItemEntity entity) {
        ItemStack stack = entity.getItem();
        stack.shrink(1);
        if (stack.isEmpty()) {
            entity.discard();
        } else {
            entity.setItem(stack);
        }
    }

    private static void tickFusions(ServerLevel level) {
        List<Fusion> fusions = ACTIVE.get(level.dimension());
        if (fusions == null || fusions.isEmpty()) {
            return;
        }

        // tick returns true once a fusion is finished, which removes it from the list.
        fusions.removeIf(fusion -> fusion.tick(level));
        if (fusions.isEmpty()) {
            ACTIVE.remove(level.dimension());
        }
    }

    /**
     * One running fusion; the consumed items now exist only as the one-item stacks here, and
     * visuals holds the display entities spawned from them.
     */
    private static final class Fusion {
        private final Vec3 center;
        private final Vec3 heartOrigin;
        private final Vec3 circuitOrigin;
        private final ItemStack heartStack;
        private final ItemStack circuitStack;
        private final List<ItemEntity> visuals = new ArrayList<>(2);
        /**
         * Ticks since start, raised before any check, so the first tick sees 1.
         */
        private int age;
        /**
         * Guards the collapse and result so they happen once.
         */
        private boolean created;

        private Fusion(Vec3 center, Vec3 heartOrigin, Vec3 circuitOrigin, ItemStack heartStack, ItemStack circuitStack) {
            this.center = center;
            this.heartOrigin = heartOrigin;
            this.circuitOrigin = circuitOrigin;
            this.heartStack = heartStack;
            this.circuitStack = circuitStack;
        }

        /**
         * Timeline: age 1 spawns visuals and messages nearby players, ages 1 to 48 move them and
         * send particles, age 49 collapses and spawns the result, and age 58 clears and returns
         * true.
         */
        private boolean tick(ServerLevel level) {
            age++;
            if (age == 1) {
                spawnVisuals(level);
                announce(level);
            }

            if (age <= ORBIT_TICKS) {
                moveVisuals();
                spawnOrbitParticles(level);
            } else if (!created) {
                created = true;
                collapse(level);
                createResult(level);
            }

            if (age >= TOTAL_TICKS) {
                clearVisuals();
                return true;
            }
            return false;
        }

        private void spawnVisuals(ServerLevel level) {
            spawnVisual(level, heartOrigin, heartStack);
            spawnVisual(level, circuitOrigin, circuitStack);
            level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.BLOCKS, 1.4F, 1.65F);
        }

        private void spawnVisual(ServerLevel level, Vec3 origin, ItemStack stack) {
            // Spawned 0.35 above the origin, the same offset moveVisuals starts from, so the first
            // move does not jump.
            ItemEntity visual = new ItemEntity(level, origin.x, origin.y + 0.35D, origin.z, stack.copy());
            // Invulnerable with no gravity and zero motion, since its position is set directly
            // every orbit tick.
            visual.setInvulnerable(true);
            visual.setNoGravity(true);
            // A delay of 98 ticks outlasts the 58-tick fusion, so the visuals can't be picked up.
            // A visual saved with its chunk before the fusion clears it despawns at the 58-tick
            // lifespan, before that delay ends.
            visual.setPickUpDelay(TOTAL_TICKS + 40);
            visual.lifespan = TOTAL_TICKS;
            visual.setDeltaMovement(Vec3.ZERO);
            level.addFreshEntity(visual);
            visuals.add(visual);
            // Claimed at once so the next scan's filter skips it.
            CLAIMED_VISUALS.add(visual.getUUID());
        }

        private void announce(ServerLevel level) {
            Component message = Component.translatable("message.neotechendgame.noetic_stellar_matter.attraction");
            for (ServerPlayer player : level.players()) {
                // 576 is 24 squared, so players within 24 blocks of the center get the message.
                if (player.distanceToSqr(center.x, center.y, center.z) <= 576.0D) {
                    player.displayClientMessage(message, false);
                }
            }
        }

        private void moveVisuals() {
            // progress eases from 0 to 1 over the orbit: at age 24 it is 0.5, giving a radius of
            // 0.95 minus 0.36, or 0.59; at age 48 it is 1 and the radius is 0.23.
            double progress = smoothstep(0.0D, ORBIT_TICKS, age);
            for (int index = 0; index < visuals.size(); index++) {
                ItemEntity visual = visuals.get(index);
                if (!visual.isAlive()) {
                    continue;
                }

                // Index 0 is the heart and index 1 the circuit; a phase of pi puts them on
                // opposite sides of the orbit.
                double phase = index * Math.PI;
                double angle = age * 0.28D + phase;
                double radius = 0.95D - progress * 0.72D;
                Vec3 target = center.add(
                        Math.cos(angle) * radius,
                        Math.sin(age * 0.18D + phase) * 0.22D,
                        Math.sin(angle) * radius
                );
                Vec3 origin = (index == 0 ? heartOrigin : circuitOrigin).add(0.0D, 0.35D, 0.0D);
                // Blends from the raised origin toward the moving orbit point by progress, so
                // early ticks stay near where the item lay.
                Vec3 position = origin.add(target.subtract(origin).scale(progress));
                visual.setPos(position.x, position.y, position.z);
                // Spins 24 degrees per tick with the circuit offset by 180 degrees, kept within 0
                // to 360.
                visual.setYRot((age * 24.0F + index * 180.0F) % 360.0F);
                visual.setDeltaMovement(Vec3.ZERO);
            }
        }

        private void spawnOrbitParticles(ServerLevel level) {
            // Sparks every second tick, with souls added every sixth.
            if (age % 2 != 0) {
                return;
            }

            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 5, 0.55D, 0.35D, 0.55D, 0.06D);
            if (age % 6 == 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 3, 0.38D, 0.28D, 0.38D, 0.02D);
            }
        }

        private void collapse(ServerLevel level) {
            // Visuals are removed at the collapse, so the clearVisuals at TOTAL_TICKS finds an
            // empty list.
            clearVisuals();
            level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 70, 0.65D, 0.65D, 0.65D, 0.08D);
            level.playSound(null, BlockPos.containing(center), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                    SoundSource.BLOCKS, 2.6F, 1.35F);
        }

        private void createResult(ServerLevel level) {
            ItemEntity result = new ItemEntity(
                    level,
                    center.x,
                    center.y,
                    center.z,
                    NeoTechEndgame.NOETIC_STELLAR_MATTER.get().getDefaultInstance()
            );
            // The result can be picked up after 20 ticks and gets a small upward push.
            result.setPickUpDelay(20);
            result.setDeltaMovement(0.0D, 0.08D, 0.0D);
            level.addFreshEntity(result);
        }

        private void clearVisuals() {
            for (ItemEntity visual : visuals) {
                // A visual no longer in the world, such as one saved with an unloaded chunk, keeps
                // its UUID claimed, so a copy that loads again never joins a fusion.
                if (visual.isAlive()) {
                    CLAIMED_VISUALS.remove(visual.getUUID());
                    visual.discard();
                }
            }
            // Emptying the list makes a second call do nothing.
            visuals.clear();
        }

        /**
         * Clamps value's position between the edges to 0..1 and applies 3x squared minus 2x cubed,
         * easing in and out; 12 of 48 gives x 0.25 and a result of 0.15625.
         */
        private static double smoothstep(double edge0, double edge1, double value) {
            double x = Math.max(0.0D, Math.min(1.0D, (value - edge0) / (edge1 - edge0)));
            return x * x * (3.0D - 2.0D * x);
        }
    }
}
