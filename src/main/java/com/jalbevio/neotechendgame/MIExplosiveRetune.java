package com.jalbevio.neotechendgame;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Static-only holder; every piece of runtime state lives in the maps below, keyed by dimension, so
 * separate levels never share fuses, work queues or zones.
 */
public final class MIExplosiveRetune {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The namespace of INDUSTRIAL_TNT is also the only namespace BlastKind and addTooltip accept,
     * so both explosive ids are expected to share it.
     */
    private static final ResourceLocation INDUSTRIAL_TNT = new ResourceLocation("modern_industrialization", "industrial_tnt");
    private static final ResourceLocation NUKE = new ResourceLocation("modern_industrialization", "nuke");
    /**
     * One of the three items captureStarFusionIngredients looks for; the nether star and the
     * matter core are matched by item reference instead.
     */
    private static final ResourceLocation ULTIMATE_SINGULARITY = new ResourceLocation("ftbneotech", "ultimate_singularity");

    /**
     * Fuses are counted in server ticks: 60 is three seconds at the normal 20 ticks per second,
     * and a chain fuse adds nextInt(16), giving 12 to 27 ticks.
     */
    private static final int INDUSTRIAL_FUSE_TICKS = 60;
    private static final int CHAIN_FUSE_TICKS = 12;
    /**
     * A directly ignited or powered nuke waits 100 ticks, five seconds at 20 ticks per second,
     * which also spans the armed glow shown by spawnArmedNukeLight.
     */
    private static final int NUKE_FUSE_TICKS = 100;

    /**
     * Industrial TNT fires a vanilla TNT explosion of this power, then shockEntities reaches out
     * to INDUSTRIAL_SHOCK_RADIUS around the same centre.
     */
    private static final float INDUSTRIAL_BLAST_RADIUS = 34.0F;
    private static final int INDUSTRIAL_SHOCK_RADIUS = 64;

    /**
     * explodeNukeBlast clamps every radius to 12, so this value and the cluster's larger one only
     * set an upper bound; the wide destruction comes from the staged crater work.
     */
    private static final float NUKE_INITIAL_BLAST_RADIUS = 38.0F;
    /**
     * Land blocks are carved out to this radius, with a ragged edge up to 1.28 times it
     * horizontally, while fluids and ice are cleared out to NUKE_FLUID_VAPORIZE_RADIUS; both radii
     * grow when a crater job absorbs an overlapping blast.
     */
    private static final int NUKE_LAND_CRATER_RADIUS = 108;
    private static final int NUKE_FLUID_VAPORIZE_RADIUS = 170;
    /**
     * Explosive blocks inside this sphere around a detonating nuke are chain-primed with the short
     * chain fuse rather than the normal one.
     */
    private static final int NUKE_CHAIN_TRIGGER_RADIUS = 10;
    private static final int NUKE_SHOCK_RADIUS = 560;
    /**
     * Damage at the blast centre; shockEntities scales it linearly to zero at the shock radius and
     * adds 8, so an entity 280 blocks out takes 6000 × 0.5 + 8 = 3008.
     */
    private static final float NUKE_SHOCK_MAX_DAMAGE = 6000.0F;
    private static final int NUKE_FALLOUT_RADIUS = 760;
    private static final int NUKE_SEVERE_POISON_RADIUS = 118;
    private static final int NUKE_ASH_POISON_RADIUS = 620;
    private static final int NUKE_MOB_KILL_RADIUS = 260;
    private static final int NUKE_IGNITION_RADIUS = 220;
    private static final int NUKE_IGNITION_ATTEMPTS = 4200;
    /**
     * Base per-tick block budgets for crater and fluid work; each is multiplied by the summed job
     * weight, capped at NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER, so crater work can reach 2400 × 8
     * = 19200 changed blocks per tick.
     */
    private static final int NUKE_BLOCKS_PER_TICK = 2400;
    private static final int NUKE_FLUID_BLOCKS_PER_TICK = 7200;
    private static final int NUKE_CRATER_FLOOR_COLUMNS_PER_TICK = 192;
    /**
     * Crater-floor fire and lava wait 600 ticks (30 seconds) after the blast, then repeat the full
     * sweep up to 16 times with 160 ticks between passes.
     */
    private static final int NUKE_CRATER_FLOOR_START_TICKS = 600;
    private static final int NUKE_CRATER_FLOOR_REPEAT_TICKS = 160;
    private static final int NUKE_CRATER_FLOOR_PASSES = 16;
    private static final int NUKE_CRATER_LAVA_RADIUS = 34;
    private static final int NUKE_CRATER_FLOOR_FIRE_RADIUS = 168;
    /**
     * Blasts whose centres lie within this horizontal distance of an active job or pending centre
     * are folded into it instead of starting a new one.
     */
    private static final int NUKE_CLUSTER_COALESCE_RADIUS = 56;
    /**
     * At most 16 crater jobs and 16 fluid jobs run per dimension; further centres wait in the
     * pending lists, which hold at most NUKE_MAX_PENDING_CRATER_WORKS and drop the oldest entry
     * when full.
     */
    private static final int NUKE_MAX_PARALLEL_CRATER_WORKS = 16;
    private static final int NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER = 8;
    /**
     * After absorbing a blast a job keeps a raised budget weight for 160 ticks, at most 8 weight
     * units.
     */
    private static final int NUKE_CLUSTER_SURGE_TICKS = 160;
    private static final int NUKE_CLUSTER_SURGE_MAX_WEIGHT = 8;
    /**
     * Extra deadline time for heavier work: 0.65 ms per weight unit above one, capped at 4.5 ms,
     * so the crater and fluid deadlines range from 5.5 to 10 ms per tick.
     */
    private static final long NUKE_CLUSTER_WORK_EXTRA_TIME_NANOS = 4_500_000L;
    /**
     * Nukes whose fuses end in the same tick within this horizontal distance of a cluster's seed
     * detonate as one clustered blast.
     */
    private static final int NUKE_CLUSTER_DETONATION_RADIUS = 128;
    /**
     * The immediate core radius is 34 + round(10·√n), capped at 76, for n merged blasts: one nuke
     * gives 44, four give 54.
     */
    private static final int NUKE_CLUSTER_IMMEDIATE_CORE_BASE_RADIUS = 34;
    private static final int NUKE_CLUSTER_IMMEDIATE_CORE_MAX_RADIUS = 76;
    /**
     * The immediate core block budget is 7500 + 1850·n, capped at 36000: one nuke gives 9350, four
     * give 14900; the carve must also finish within 18 ms.
     */
    private static final int NUKE_CLUSTER_IMMEDIATE_CORE_BASE_BLOCKS = 7500;
    private static final int NUKE_CLUSTER_IMMEDIATE_CORE_BLOCKS_PER_BLAST = 1850;
    private static final int NUKE_CLUSTER_IMMEDIATE_CORE_MAX_BLOCKS = 36000;
    private static final long NUKE_CLUSTER_IMMEDIATE_CORE_TIME_NANOS = 18_000_000L;
    private static final int NUKE_MAX_PENDING_CRATER_WORKS = 32;
    /**
     * A nuke blast sound is skipped if another one played within 80 ticks and 420 blocks
     * horizontally in the same dimension.
     */
    private static final int NUKE_BLAST_SOUND_SUPPRESS_TICKS = 80;
    private static final int NUKE_BLAST_SOUND_SUPPRESS_RADIUS = 420;
    /**
     * Squared vertical offsets below the centre are multiplied by this, so the land crater reaches
     * about 108 / √1.55 ≈ 87 blocks down, against 108 / √1.45 ≈ 90 upward.
     */
    private static final double NUKE_DOWNWARD_CRATER_VERTICAL_SCALE = 1.55D;
    /**
     * Base wall-clock budget per job type per tick, checked with System.nanoTime inside each job
     * loop; crater and fluid work may add the cluster extra.
     */
    private static final long NUKE_WORK_TIME_BUDGET_NANOS = 5_500_000L;
    /**
     * The server-side cloud effect lives 6000 ticks (five minutes); its fireball phase is the
     * first 900 of them.
     */
    private static final int NUKE_CLOUD_TICKS = 6000;
    private static final int NUKE_CLOUD_DELAY_TICKS = 0;
    private static final int NUKE_FIREBALL_TICKS = 900;
    private static final int NUKE_FIREBALL_RENDER_TICKS = 2400;
    private static final int NUKE_FIREBALL_FLOOR_FADE_TICKS = 1000;
    /**
     * Start and full points of smoothstep ramps over cloud age: the stem fades in from 240 to 600,
     * the cap from 560 to 1440, and condensation wisps begin at 840.
     */
    private static final int NUKE_PLUME_START_TICKS = 240;
    private static final int NUKE_PLUME_FULL_TICKS = 600;
    private static final int NUKE_CAP_START_TICKS = 560;
    private static final int NUKE_CAP_FULL_TICKS = 1440;
    private static final int NUKE_WISPS_START_TICKS = 840;
    /**
     * Only passed to clients in NukeSunPayload and NukeCloudPayload; the server does not use these
     * sizes itself.
     */
    private static final float NUKE_FIREBALL_RENDER_RADIUS = 48.0F;
    private static final float NUKE_CLOUD_RENDER_RADIUS = 360.0F;
    private static final float NUKE_CLOUD_RENDER_HEIGHT = 340.0F;
    private static final int NUKE_CLOUD_FLASH_TICKS = 120;
    private static final int NUKE_CLOUD_SHOCK_TICKS = 420;
    /**
     * Ash particles begin 1200 ticks into the cloud and spread from 120 to 120 + 700 blocks.
     */
    private static final int NUKE_ASHFALL_START_TICKS = 1200;
    private static final int NUKE_ASHFALL_RADIUS = 700;
    /**
     * NukeShockwaveWork strips tree blocks out to this radius; the visual shock ring expands to
     * the same size over NUKE_SHOCKWAVE_VISUAL_TICKS.
     */
    private static final int NUKE_SHOCKWAVE_TREE_RADIUS = 340;
    /**
     * Column budgets per tick for the shockwave and thermal sweeps; unlike crater work they are
     * shared by all jobs and not scaled by job count.
     */
    private static final int NUKE_SHOCKWAVE_COLUMNS_PER_TICK = 48000;
    private static final int NUKE_SHOCKWAVE_VISUAL_TICKS = 54;
    private static final int NUKE_THERMAL_DAMAGE_RADIUS = 360;
    private static final int NUKE_THERMAL_COLUMNS_PER_TICK = 3600;
    /**
     * Players within 260 blocks get a full-strength flash; strength falls linearly to 900 blocks,
     * with a floor of 0.18.
     */
    private static final int NUKE_FLASH_FULL_RADIUS = 260;
    private static final int NUKE_FLASH_RADIUS = 900;
    /**
     * Fallout lasts 36000 ticks (30 minutes); with ash poison starting at tick 0 and lasting the
     * same 36000, it covers the whole lifetime of a zone.
     */
    private static final int NUKE_FALLOUT_TICKS = 36000;
    private static final int NUKE_MILD_POISON_EFFECT_TICKS = 240;
    private static final int NUKE_SEVERE_POISON_EFFECT_TICKS = 110;
    private static final int NUKE_ASH_POISON_START_TICKS = 0;
    private static final int NUKE_ASH_POISON_TICKS = 36000;

    /**
     * The radiation box spans 25 blocks each way horizontally, 96 down and 32 up from the blast
     * centre, and is rescanned every 80 ticks.
     */
    private static final int NUKE_RADIATION_HALF_SIZE = 25;
    private static final int NUKE_RADIATION_VERTICAL_BELOW = 96;
    private static final int NUKE_RADIATION_VERTICAL_ABOVE = 32;
    private static final int NUKE_RADIATION_TICKS = 36000;
    private static final int NUKE_RADIATION_SCAN_TICKS = 80;
    private static final double NUKE_RADIATION_DOSE = 0.004D;

    /**
     * Star fusion timeline in ticks: the copies orbit inward until 60, the result appears at 80,
     * and the effect ends at 100.
     */
    private static final int STAR_FUSION_FUSE_TICKS = 60;
    private static final int STAR_FUSION_DROP_TICKS = 80;
    private static final int STAR_FUSION_TOTAL_TICKS = 100;

    /**
     * Lifetime of a light placed without an explicit duration; around an armed nuke such lights
     * are refreshed every 8 fuse ticks.
     */
    private static final int TEMPORARY_LIGHT_TICKS = 80;
    /**
     * A radius of 2 covers a 5×5×5 cube, 125 positions, around each point.
     */
    private static final int REDSTONE_CHECK_RADIUS = 2;
    private static final int REDSTONE_SOURCE_TRIGGER_RADIUS = 2;
    /**
     * Maximum positions waiting in REDSTONE_CHECKS per dimension before queuePowerChecksNear stops
     * adding new ones.
     */
    private static final int REDSTONE_CHECK_QUEUE_LIMIT = 4096;
    /**
     * The flag word given to every setBlock call here, including the removal of temporary lights
     * and the restore at shutdown.
     */
    private static final int QUIET_BLOCK_UPDATE_FLAGS = 50;

    /**
     * Primed blasts keyed by the position that was turned to air; a key present here makes prime
     * refuse a second priming of that spot.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, ScheduledBlast>> SCHEDULED_BLASTS = new HashMap<>();
    /**
     * Explosive blocks found but not yet primed; tickTrackedExplosives polls each one every tick
     * for redstone and drops it when the block is gone.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, BlastKind>> TRACKED_EXPLOSIVES = new HashMap<>();
    /**
     * Positions awaiting a power check mapped to their remaining delay; a delay of 1 is checked
     * the next time tickRedstoneChecks runs.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> REDSTONE_CHECKS = new HashMap<>();
    /**
     * Active staged jobs per dimension; each list is removed once empty, so a missing entry means
     * no work of that type.
     */
    private static final Map<ResourceKey<Level>, List<NukeFluidVaporizeWork>> NUKE_FLUID_WORK = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<NukeCraterWork>> NUKE_WORK = new HashMap<>();
    /**
     * Centres waiting for a free crater or fluid job slot, served oldest first.
     */
    private static final Map<ResourceKey<Level>, List<BlockPos>> NUKE_PENDING_CRATER_CENTERS = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<BlockPos>> NUKE_PENDING_FLUID_CENTERS = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<NukeCraterFloorWork>> NUKE_CRATER_FLOOR_WORK = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<NukeShockwaveWork>> NUKE_SHOCKWAVE_WORK = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<NukeThermalSurfaceWork>> NUKE_THERMAL_WORK = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<NukeCloudEffect>> NUKE_CLOUDS = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<FalloutZone>> FALLOUT_ZONES = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<RadiationZone>> RADIATION_ZONES = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<StarFusionEffect>> STAR_FUSIONS = new HashMap<>();
    /**
     * Light block positions mapped to their remaining ticks; tickTemporaryLights removes the light
     * when the count runs out.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> TEMPORARY_LIGHTS = new HashMap<>();
    /**
     * Time and place of the last nuke blast sound per dimension, read and updated by
     * playNukeBlastSound.
     */
    private static final Map<ResourceKey<Level>, Long> LAST_NUKE_BLAST_SOUND_TICK = new HashMap<>();
    private static final Map<ResourceKey<Level>, BlockPos> LAST_NUKE_BLAST_SOUND_POS = new HashMap<>();
    private static final Map<ResourceKey<Level>, Long> LAST_TICKED_GAME_TIME = new HashMap<>();
    /**
     * Nesting depth of runNukeDamage scopes per dimension; an entry exists only while at least one
     * scope is open, which is what onExplosionDetonate and isNukeShockDamage test.
     */
    private static final Map<ResourceKey<Level>, Integer> NUKE_DAMAGE_DEPTH = new HashMap<>();
    /**
     * Dimensions whose blocks this class is changing right now; the block-state callback, the
     * neighbor handler and the power-check queue ignore events there.
     */
    private static final Set<ResourceKey<Level>> NUKE_MUTATING_DIMENSIONS = new HashSet<>();
    /**
     * UUIDs of entities being hurt by a nuke shock or mob kill at this moment, added just before
     * and removed just after the hurt call.
     */
    private static final Set<UUID> NUKE_SHOCKING_ENTITIES = new HashSet<>();
    /**
     * Set by the first reflective radiation failure from either radiateMekanism overload; shutdown
     * does not reset it, so the warning appears once per process.
     */
    private static boolean mekanismRadiationWarningLogged;

    private MIExplosiveRetune() {
    }

    /**
     * Handles an igniter used on an explosive block. Power checks are queued for any server-side
     * click with a delay of 2, so they run on the second tickRedstoneChecks pass after the click.
     * Only the server primes, and the igniter is used up only when prime returns true, so clicking
     * a spot that is already scheduled costs nothing.
     */
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().isClientSide) {
            queuePowerChecksNear((ServerLevel) event.getLevel(), event.getPos(), 2, REDSTONE_CHECK_RADIUS);
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        BlastKind kind = BlastKind.forState(state);
        if (kind == null || !isIgniter(event.getItemStack())) {
            return;
        }

        // Cancelled before the side check, so the client, which never primes, also stops the
        // igniter's default use on this block.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        if (event.getLevel().isClientSide) {
            return;
        }

        if (prime((ServerLevel) event.getLevel(), event.getPos(), kind, kind == BlastKind.NUKE ? NUKE_FUSE_TICKS : INDUSTRIAL_FUSE_TICKS)) {
            consumeIgniter(event.getEntity(), event.getItemStack());
        }
    }

    static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (isNukeMutating(level)) {
            return;
        }
        if (!shouldInspectNeighborNotify(level, event.getPos(), event.getNotifiedSides())) {
            return;
        }
        queuePowerChecksNear(level, event.getPos(), 1, REDSTONE_CHECK_RADIUS);
        for (Direction direction : event.getNotifiedSides()) {
            queuePowerChecksNear(level, event.getPos().relative(direction), 1, REDSTONE_CHECK_RADIUS);
        }
    }

    static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (isActiveRedstoneSourceNearExplosive(level, pos, state)) {
            primeExplosivesNearPowerSource(level, pos);
        }
        queuePowerChecksNear(level, pos, 1, REDSTONE_CHECK_RADIUS);
        tryPrimePowered(level, pos);
    }

    static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // NUKE_DAMAGE_DEPTH has an entry only inside runNukeDamage, so only explosions fired
        // within such a scope can start a star fusion.
        if (NUKE_DAMAGE_DEPTH.containsKey(level.dimension())) {
            StarFusionCapture fusion = captureStarFusionIngredients(event.getAffectedEntities());
            if (fusion != null) {
                STAR_FUSIONS.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
                    .add(new StarFusionEffect(fusion));
            }
        }

        // Explosive blocks are taken out of the affected list so the explosion does not break
        // them, and are primed with a 12 to 27 tick chain fuse instead.
        Iterator<BlockPos> iterator = event.getAffectedBlocks().iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            BlastKind kind = BlastKind.forState(level.getBlockState(pos));
            if (kind != null) {
                // Removed from the event's own list before prime turns the block to air.
                iterator.remove();
                prime(level, pos, kind, CHAIN_FUSE_TICKS + level.random.nextInt(16));
            }
        }
    }

    /**
     * Only the END phase on a server level drives the shared tick.
     */
    static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        tickServerLevel(level);
    }

    /**
     * Drives the same per-dimension tick from each server player's END phase; the game-time guard
     * in tickServerLevel makes repeat calls within one game tick do nothing.
     */
    static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) {
            return;
        }
        if (event.player.level() instanceof ServerLevel level) {
            tickServerLevel(level);
        }
    }

    /**
     * Blocks primed but not yet blown are put back and temporary lights are taken away before the
     * world is saved, and no state is left for the next world, which may reuse the dimension keys.
     */
    static void onServerStopping(ServerStoppingEvent event) {
        // Runs per level because each dimension's lights and scheduled blasts have to be edited in
        // that level.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Marked as mutating, so the block-state callback does not prime a restored block.
            NUKE_MUTATING_DIMENSIONS.add(level.dimension());
            // Lights go first: an armed nuke keeps one where its block stood.
            for (BlockPos pos : TEMPORARY_LIGHTS.getOrDefault(level.dimension(), Map.of()).keySet()) {
                if (level.getBlockState(pos).is(Blocks.LIGHT)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                }
            }
            // Only spots still holding air are restored, always as the default state of the
            // registered block; if something was placed over the spot since priming, nothing is
            // restored there.
            for (ScheduledBlast blast : SCHEDULED_BLASTS.getOrDefault(level.dimension(), Map.of()).values()) {
                if (level.getBlockState(blast.pos()).isAir()) {
                    level.setBlock(blast.pos(), BuiltInRegistries.BLOCK.get(blast.kind() == BlastKind.NUKE ? NUKE : INDUSTRIAL_TNT)
                        .defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                }
            }
        }
        // Cleared only after the restore loop, since that loop reads SCHEDULED_BLASTS and
        // TEMPORARY_LIGHTS.
        for (Map<?, ?> state : List.of(SCHEDULED_BLASTS, TRACKED_EXPLOSIVES, REDSTONE_CHECKS, NUKE_FLUID_WORK, NUKE_WORK,
            NUKE_PENDING_CRATER_CENTERS, NUKE_PENDING_FLUID_CENTERS, NUKE_CRATER_FLOOR_WORK, NUKE_SHOCKWAVE_WORK,
            NUKE_THERMAL_WORK, NUKE_CLOUDS, FALLOUT_ZONES, RADIATION_ZONES, STAR_FUSIONS, TEMPORARY_LIGHTS,
            LAST_NUKE_BLAST_SOUND_TICK, LAST_NUKE_BLAST_SOUND_POS, LAST_TICKED_GAME_TIME, NUKE_DAMAGE_DEPTH)) {
            state.clear();
        }
        // The mutating flags added in the loop are removed only now, after every restore has been
        // written.
        NUKE_MUTATING_DIMENSIONS.clear();
        NUKE_SHOCKING_ENTITIES.clear();
    }

    // Both level and player ticks drive this; it runs at most once per game tick per dimension.
    private static void tickServerLevel(ServerLevel level) {
        ResourceKey<Level> dimension = level.dimension();
        long gameTime = level.getGameTime();
        Long lastTick = LAST_TICKED_GAME_TIME.get(dimension);
        if (lastTick != null && lastTick == gameTime) {
            return;
        }
        LAST_TICKED_GAME_TIME.put(dimension, gameTime);

        // Both redstone passes run before tickScheduledBlasts, so a blast they prime loses its
        // first fuse tick in this same call, and staged work queued by a detonation here is first
        // advanced by the work ticks that follow.
        tickRedstoneChecks(level, dimension);
        tickTrackedExplosives(level, dimension);
        tickScheduledBlasts(level, dimension);
        tickTemporaryLights(level, dimension);
        tickNukeClouds(level, dimension);
        tickNukeFluidWork(level, dimension);
        tickNukeShockwaveWork(level, dimension);
        tickNukeThermalWork(level, dimension);
        tickNukeWork(level, dimension);
        tickNukeCraterFloorWork(level, dimension);
        tickFallout(level, dimension);
        tickRadiation(level, dimension);
        tickStarFusions(level, dimension);
    }

    /**
     * Picks the first live, non-empty item entity for each of the three ingredients; the else-if
     * chain lets one entity fill only one slot. With all three found it records single-item copies
     * and their positions, averages the positions, and takes one item from each stack; otherwise
     * it returns null and consumes nothing.
     */
    private static StarFusionCapture captureStarFusionIngredients(List<Entity> affectedEntities) {
        ItemEntity singularity = null;
        ItemEntity netherStar = null;
        ItemEntity matterCore = null;

        for (Entity entity : affectedEntities) {
            if (!(entity instanceof ItemEntity itemEntity) || !itemEntity.isAlive() || itemEntity.getItem().isEmpty()) {
                continue;
            }

            ItemStack stack = itemEntity.getItem();
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (singularity == null && ULTIMATE_SINGULARITY.equals(itemId)) {
                singularity = itemEntity;
            } else if (netherStar == null && stack.is(Items.NETHER_STAR)) {
                netherStar = itemEntity;
            } else if (matterCore == null && stack.is(NeoTechEndgame.STABILIZED_MATTER_CORE.get())) {
                matterCore = itemEntity;
            }
        }

        if (singularity == null || netherStar == null || matterCore == null) {
            return null;
        }

        List<FusionIngredient> ingredients = List.of(
            captureFusionItem(singularity),
            captureFusionItem(netherStar),
            captureFusionItem(matterCore)
        );
        // Mean of the three origins: items at x = 0, 3 and 6 give a centre x of 3.
        Vec3 center = ingredients.stream()
            .map(FusionIngredient::origin)
            .reduce(Vec3.ZERO, Vec3::add)
            .scale(1.0D / ingredients.size());

        // Consumed only after the copies were taken, since consumeOne may discard the entity.
        consumeOne(singularity);
        consumeOne(netherStar);
        consumeOne(matterCore);
        return new StarFusionCapture(center, ingredients);
    }

    /**
     * Copies the stack and sets the count to 1, so the fusion shows one item whatever the stack
     * size; the live stack is changed only by consumeOne.
     */
    private static FusionIngredient captureFusionItem(ItemEntity entity) {
        ItemStack stack = entity.getItem().copy();
        stack.setCount(1);
        return new FusionIngredient(stack, entity.position());
    }

    /**
     * Shrinks by one and discards the entity once its stack is empty; otherwise the stack is set
     * back so the entity carries the new count.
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

    /**
     * Each effect reports completion from its own tick; finished ones are dropped and the
     * dimension entry removed when none remain.
     */
    private static void tickStarFusions(ServerLevel level, ResourceKey<Level> dimension) {
        List<StarFusionEffect> fusions = STAR_FUSIONS.get(dimension);
        if (fusions == null || fusions.isEmpty()) {
            return;
        }

        fusions.removeIf(fusion -> fusion.tick(level));
        if (fusions.isEmpty()) {
            STAR_FUSIONS.remove(dimension);
        }
    }

    /**
     * Entry point given a level, position and state from outside the event handlers. It ignores
     * clients and dimensions being mutated, tracks the position when the given state is an
     * explosive, queues checks over the 3×3×3 cube, and primes at once if the block already
     * receives redstone. prime re-reads the block at pos and only primes when it matches the kind
     * found here.
     */
    public static void tryPrimeFromBlockStateCallback(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel serverLevel) || isNukeMutating(serverLevel)) {
            return;
        }

        BlastKind kind = BlastKind.forState(state);
        if (kind == null) {
            return;
        }

        rememberExplosive(serverLevel, pos, kind);
        queuePowerChecksNear(serverLevel, pos, 1, 1);
        if (isReceivingRedstone(serverLevel, pos)) {
            prime(serverLevel, pos, kind, kind == BlastKind.NUKE ? NUKE_FUSE_TICKS : INDUSTRIAL_FUSE_TICKS);
        }
    }

    /**
     * Counts each queued delay down by one; entries reaching zero are removed and collected, then
     * checked after the loop so that nothing priming does can change the map while it is iterated.
     * A delay of 1 is checked on the next pass, a delay of 2 one pass later.
     */
    private static void tickRedstoneChecks(ServerLevel level, ResourceKey<Level> dimension) {
        Map<BlockPos, Integer> checks = REDSTONE_CHECKS.get(dimension);
        if (checks == null || checks.isEmpty()) {
            return;
        }

        List<BlockPos> ready = new ArrayList<>();
        Iterator<Map.Entry<BlockPos, Integer>> iterator = checks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();
            int delay = entry.getValue() - 1;
            if (delay > 0) {
                entry.setValue(delay);
                continue;
            }

            iterator.remove();
            ready.add(entry.getKey());
        }
        if (checks.isEmpty()) {
            REDSTONE_CHECKS.remove(dimension);
        }

        for (BlockPos pos : ready) {
            tryPrimePowered(level, pos);
        }
    }

    /**
     * Polls every tracked position each tick. A position whose block is no longer an explosive is
     * dropped; otherwise the kind is refreshed from the live block and, if the block receives
     * redstone, the entry is removed and the block primed with its kind's normal fuse. This poll
     * uses only isReceivingRedstone, not the nearby-source scan.
     */
    private static void tickTrackedExplosives(ServerLevel level, ResourceKey<Level> dimension) {
        Map<BlockPos, BlastKind> tracked = TRACKED_EXPLOSIVES.get(dimension);
        if (tracked == null || tracked.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<BlockPos, BlastKind>> iterator = tracked.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlastKind> entry = iterator.next();
            BlockPos pos = entry.getKey();
            BlastKind liveKind = BlastKind.forState(level.getBlockState(pos));
            if (liveKind == null) {
                iterator.remove();
                continue;
            }
            entry.setValue(liveKind);

            if (isReceivingRedstone(level, pos)) {
                // Removed through the iterator before prime, because prime calls forgetExplosive,
                // which would otherwise remove from this map while it is being iterated.
                iterator.remove();
                prime(level, pos, liveKind, liveKind == BlastKind.NUKE ? NUKE_FUSE_TICKS : INDUSTRIAL_FUSE_TICKS);
            }
        }
        if (tracked.isEmpty()) {
            TRACKED_EXPLOSIVES.remove(dimension);
        }
    }

    /**
     * Decrements every fuse; expired blasts are removed and gathered, then detonated after the
     * loop, because a detonation can prime further blocks into this same map. Nukes still counting
     * down get the armed glow every tick, and industrial TNT puffs smoke whenever its remaining
     * fuse is a multiple of 20.
     */
    private static void tickScheduledBlasts(ServerLevel level, ResourceKey<Level> dimension) {
        Map<BlockPos, ScheduledBlast> scheduled = SCHEDULED_BLASTS.get(dimension);
        if (scheduled == null || scheduled.isEmpty()) {
            return;
        }

        List<ScheduledBlast> detonating = new ArrayList<>();
        Iterator<Map.Entry<BlockPos, ScheduledBlast>> iterator = scheduled.entrySet().iterator();
        while (iterator.hasNext()) {
            ScheduledBlast blast = iterator.next().getValue();
            if (blast.tick()) {
                iterator.remove();
                detonating.add(blast);
                continue;
            }

            if (blast.kind() == BlastKind.NUKE) {
                spawnArmedNukeLight(level, blast);
                continue;
            }

            if (blast.fuse() % 20 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, blast.pos().getX() + 0.5D, blast.pos().getY() + 0.6D,
                    blast.pos().getZ() + 0.5D, blast.kind() == BlastKind.NUKE ? 28 : 8, 0.35D, 0.35D, 0.35D, 0.02D);
            }
        }
        // Removed before detonation, so a prime during detonation creates a fresh map through
        // computeIfAbsent.
        if (scheduled.isEmpty()) {
            SCHEDULED_BLASTS.remove(dimension);
        }

        detonateReadyBlasts(level, detonating);
    }

    /**
     * Industrial TNT detonates first, one blast at a time. Nukes are grouped greedily: the first
     * remaining nuke seeds a cluster and takes every other one within 128 blocks horizontally of
     * the seed itself, not of other members. With nukes at x = 0, 100 and 200 in one tick, the
     * seed at 0 takes 100, and 200 then goes off alone.
     */
    private static void detonateReadyBlasts(ServerLevel level, List<ScheduledBlast> detonating) {
        if (detonating.isEmpty()) {
            return;
        }

        List<ScheduledBlast> nukeBlasts = new ArrayList<>();
        for (ScheduledBlast blast : detonating) {
            if (blast.kind() == BlastKind.NUKE) {
                nukeBlasts.add(blast);
            } else {
                detonate(level, blast);
            }
        }

        // Nukes going off in the same tick close together are merged into one clustered detonation.
        while (!nukeBlasts.isEmpty()) {
            ScheduledBlast seed = nukeBlasts.remove(0);
            List<ScheduledBlast> cluster = new ArrayList<>();
            cluster.add(seed);

            Iterator<ScheduledBlast> iterator = nukeBlasts.iterator();
            while (iterator.hasNext()) {
                ScheduledBlast candidate = iterator.next();
                if (horizontalDistanceSqr(seed.pos(), candidate.pos()) <= (long) NUKE_CLUSTER_DETONATION_RADIUS * NUKE_CLUSTER_DETONATION_RADIUS) {
                    cluster.add(candidate);
                    iterator.remove();
                }
            }

            // A one-member cluster uses the plain detonate path with its fixed sizes.
            if (cluster.size() == 1) {
                detonate(level, seed);
            } else {
                detonateNukeCluster(level, cluster);
            }
        }
    }

    /**
     * progress runs from near 0 just after priming to near 1 at the end of the fuse. With a
     * 100-tick fuse and 50 ticks left, progress is 0.5, the glow count is 48 + 40 = 88, and the
     * radius is 3 + 3.75 plus a pulse term between 0.54 and 1.5 blocks.
     */
    private static void spawnArmedNukeLight(ServerLevel level, ScheduledBlast blast) {
        Vec3 center = Vec3.atCenterOf(blast.pos()).add(0.0D, 0.35D, 0.0D);
        double progress = 1.0D - (double) blast.fuse() / blast.initialFuse();
        double pulse = 0.68D + Math.sin((level.getGameTime() + blast.initialFuse() - blast.fuse()) * 0.55D) * 0.32D;
        double radius = 3.0D + progress * 7.5D + pulse * 1.5D;
        int glow = 48 + (int) Math.round(progress * 80.0D);

        sendLongDistanceParticles(level, ParticleTypes.GLOW, center.x, center.y, center.z,
            glow, radius * 0.55D, radius * 0.55D, radius * 0.55D, 0.035D + progress * 0.025D);
        sendLongDistanceParticles(level, ParticleTypes.END_ROD, center.x, center.y, center.z,
            22 + (int) Math.round(progress * 36.0D), radius * 0.42D, radius * 0.42D, radius * 0.42D, 0.12D);
        if (blast.fuse() % 2 == 0) {
            sendLongDistanceParticles(level, ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                18 + (int) Math.round(progress * 24.0D), radius * 0.62D, radius * 0.62D, radius * 0.62D, 0.18D);
        }
        if (blast.fuse() % 3 == 0) {
            // Every third fuse tick, points are laid from the top to the bottom of a sphere of the
            // current radius, turning by a fixed angle per point and by game time, so they spread
            // around its surface and rotate.
            int shellPoints = 10 + (int) Math.round(progress * 10.0D);
            for (int i = 0; i < shellPoints; i++) {
                double y = 1.0D - ((2.0D * i + 1.0D) / shellPoints);
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
                double angle = i * Math.PI * (3.0D - Math.sqrt(5.0D)) + level.getGameTime() * 0.13D;
                double x = center.x + Math.cos(angle) * ring * radius;
                double z = center.z + Math.sin(angle) * ring * radius;
                sendLongDistanceParticles(level, ParticleTypes.GLOW, x, center.y + y * radius, z,
                    3, 0.22D, 0.22D, 0.22D, 0.0D);
            }
        }
        // Refreshed every 8 fuse ticks while each light lasts 80, so the lights stay lit through
        // the fuse and expire on their own afterwards.
        if (blast.fuse() % 8 == 0) {
            refreshArmedNukeLights(level, blast.pos());
        }
    }

    /**
     * Seven lights at and above the bomb spot and five blocks out on each side;
     * placeTemporaryLight fills only air or an existing light.
     */
    private static void refreshArmedNukeLights(ServerLevel level, BlockPos pos) {
        placeTemporaryLight(level, pos);
        placeTemporaryLight(level, pos.above(3));
        placeTemporaryLight(level, pos.above(7));
        placeTemporaryLight(level, pos.north(5).above(2));
        placeTemporaryLight(level, pos.south(5).above(2));
        placeTemporaryLight(level, pos.east(5).above(2));
        placeTemporaryLight(level, pos.west(5).above(2));
    }

    /**
     * Counts each light down; at zero the block is cleared only if it is still a light block, so
     * anything placed there since is kept.
     */
    private static void tickTemporaryLights(ServerLevel level, ResourceKey<Level> dimension) {
        Map<BlockPos, Integer> lights = TEMPORARY_LIGHTS.get(dimension);
        if (lights == null || lights.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<BlockPos, Integer>> iterator = lights.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();
            int ticks = entry.getValue() - 1;
            if (ticks > 0) {
                entry.setValue(ticks);
                continue;
            }

            BlockPos pos = entry.getKey();
            if (level.getBlockState(pos).is(Blocks.LIGHT)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
            }
            iterator.remove();
        }
        if (lights.isEmpty()) {
            TEMPORARY_LIGHTS.remove(dimension);
        }
    }

    /**
     * With no crater job active it first promotes pending centres. Job weights are summed, at
     * least one per job, and the total is 2400 × min(8, weight); each job in turn gets its
     * weight's share of what is left, rounded up and at least 384. Three jobs of weight 1 give
     * 7200 blocks: the first may change 2400, and if it changes only 100 the next gets ceil(7100 /
     * 2) = 3550. The loop stops when blocks run out or the deadline passes.
     */
    private static void tickNukeWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeCraterWork> works = NUKE_WORK.get(dimension);
        if (works == null || works.isEmpty()) {
            if (!startPendingNukeCraterWork(level, dimension)) {
                return;
            }
            works = NUKE_WORK.get(dimension);
            if (works == null || works.isEmpty()) {
                return;
            }
        }

        int activeWorkCount = Math.max(1, works.size());
        int activeWorkWeight = 0;
        for (NukeCraterWork work : works) {
            activeWorkWeight += work.budgetWeight();
        }
        activeWorkWeight = Math.max(activeWorkCount, activeWorkWeight);

        int totalBlockBudget = NUKE_BLOCKS_PER_TICK
            * Math.min(NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER, activeWorkWeight);
        int remainingBlocks = totalBlockBudget;
        int remainingWeight = activeWorkWeight;
        // Deadline is 5.5 ms plus 0.65 ms for each weight unit above one, capped at 4.5 ms extra;
        // three jobs of weight 1 get 5.5 + 1.3 = 6.8 ms.
        long deadline = System.nanoTime() + NUKE_WORK_TIME_BUDGET_NANOS
            + Math.min(NUKE_CLUSTER_WORK_EXTRA_TIME_NANOS,
                Math.max(0, Math.min(NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER, activeWorkWeight) - 1) * 650_000L);
        // Marks the dimension so block events raised by the jobs' own setBlock calls do not queue
        // power checks; the finally block clears the mark even if a job throws.
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            Iterator<NukeCraterWork> iterator = works.iterator();
            while (iterator.hasNext() && remainingBlocks > 0 && System.nanoTime() < deadline) {
                NukeCraterWork work = iterator.next();
                int workWeight = Math.max(1, work.budgetWeight());
                int workLimit = Math.max(384, (remainingBlocks * workWeight + remainingWeight - 1) / remainingWeight);
                int changed = work.tick(level, Math.min(workLimit, remainingBlocks), deadline);
                remainingBlocks -= changed;
                remainingWeight = Math.max(1, remainingWeight - workWeight);
                if (work.isComplete()) {
                    // A finished crater fades the client fireball for players near its centre.
                    fadeNukeFireball(level, work.center);
                    iterator.remove();
                } else if (changed <= 0 && System.nanoTime() >= deadline) {
                    break;
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
        // Runs again after the loop, so slots freed by completed jobs are filled in the same tick;
        // the new jobs start changing blocks on the next tick.
        startPendingNukeCraterWork(level, dimension);
        if (works.isEmpty()) {
            NUKE_WORK.remove(dimension);
        }
    }

    /**
     * The column budget is 192 for one job and 384 for two or more, each job taking at most 192,
     * so once two jobs use full shares the rest wait for a later tick. A job still in its start or
     * repeat delay reports one column, which counts its delay down and uses budget; a delay only
     * counts down on ticks when the loop reaches the job.
     */
    private static void tickNukeCraterFloorWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeCraterFloorWork> works = NUKE_CRATER_FLOOR_WORK.get(dimension);
        if (works == null || works.isEmpty()) {
            return;
        }

        int activeWorkCount = Math.max(1, works.size());
        int remainingColumns = NUKE_CRATER_FLOOR_COLUMNS_PER_TICK * Math.min(2, activeWorkCount);
        long deadline = System.nanoTime() + NUKE_WORK_TIME_BUDGET_NANOS;
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            Iterator<NukeCraterFloorWork> iterator = works.iterator();
            while (iterator.hasNext() && remainingColumns > 0 && System.nanoTime() < deadline) {
                NukeCraterFloorWork work = iterator.next();
                int workLimit = Math.min(NUKE_CRATER_FLOOR_COLUMNS_PER_TICK, remainingColumns);
                int processed = work.tick(level, workLimit, deadline);
                remainingColumns -= processed;
                if (work.isComplete()) {
                    iterator.remove();
                } else if (processed <= 0 && System.nanoTime() >= deadline) {
                    break;
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
        if (works.isEmpty()) {
            NUKE_CRATER_FLOOR_WORK.remove(dimension);
        }
    }

    /**
     * Same budgeting as tickNukeWork, from a base of 7200 blocks per weight unit and a minimum
     * share of 1024; only blocks actually vaporized count, so scanning dry ground costs time but
     * no budget. It runs earlier in each tick than the crater work.
     */
    private static void tickNukeFluidWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeFluidVaporizeWork> works = NUKE_FLUID_WORK.get(dimension);
        if (works == null || works.isEmpty()) {
            if (!startPendingNukeFluidWork(level, dimension)) {
                return;
            }
            works = NUKE_FLUID_WORK.get(dimension);
            if (works == null || works.isEmpty()) {
                return;
            }
        }

        int activeWorkCount = Math.max(1, works.size());
        int activeWorkWeight = 0;
        for (NukeFluidVaporizeWork work : works) {
            activeWorkWeight += work.budgetWeight();
        }
        activeWorkWeight = Math.max(activeWorkCount, activeWorkWeight);

        int totalBlockBudget = NUKE_FLUID_BLOCKS_PER_TICK
            * Math.min(NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER, activeWorkWeight);
        int remainingBlocks = totalBlockBudget;
        int remainingWeight = activeWorkWeight;
        long deadline = System.nanoTime() + NUKE_WORK_TIME_BUDGET_NANOS
            + Math.min(NUKE_CLUSTER_WORK_EXTRA_TIME_NANOS,
                Math.max(0, Math.min(NUKE_MAX_CRATER_WORK_BUDGET_MULTIPLIER, activeWorkWeight) - 1) * 650_000L);
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            Iterator<NukeFluidVaporizeWork> iterator = works.iterator();
            while (iterator.hasNext() && remainingBlocks > 0 && System.nanoTime() < deadline) {
                NukeFluidVaporizeWork work = iterator.next();
                int workWeight = Math.max(1, work.budgetWeight());
                int workLimit = Math.max(1024, (remainingBlocks * workWeight + remainingWeight - 1) / remainingWeight);
                int changed = work.tick(level, Math.min(workLimit, remainingBlocks), deadline);
                remainingBlocks -= changed;
                remainingWeight = Math.max(1, remainingWeight - workWeight);
                if (work.isComplete()) {
                    iterator.remove();
                } else if (changed <= 0 && System.nanoTime() >= deadline) {
                    break;
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
        startPendingNukeFluidWork(level, dimension);
        if (works.isEmpty()) {
            NUKE_FLUID_WORK.remove(dimension);
        }
    }

    /**
     * All thermal jobs share one budget of 3600 columns per tick, handed out in list order. A job
     * that is not complete returns zero columns only when the deadline stopped it before it
     * reached a candidate column, so a zero return ends the loop without a separate time check.
     */
    private static void tickNukeThermalWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeThermalSurfaceWork> works = NUKE_THERMAL_WORK.get(dimension);
        if (works == null || works.isEmpty()) {
            return;
        }

        int remainingColumns = NUKE_THERMAL_COLUMNS_PER_TICK;
        long deadline = System.nanoTime() + NUKE_WORK_TIME_BUDGET_NANOS;
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            Iterator<NukeThermalSurfaceWork> iterator = works.iterator();
            while (iterator.hasNext() && remainingColumns > 0 && System.nanoTime() < deadline) {
                NukeThermalSurfaceWork work = iterator.next();
                int processed = work.tick(level, remainingColumns, deadline);
                remainingColumns -= processed;
                if (work.isComplete()) {
                    iterator.remove();
                } else if (processed <= 0) {
                    break;
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
        if (works.isEmpty()) {
            NUKE_THERMAL_WORK.remove(dimension);
        }
    }

    /**
     * Same scheme as the thermal tick, with one shared budget of 48000 columns per tick.
     */
    private static void tickNukeShockwaveWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeShockwaveWork> works = NUKE_SHOCKWAVE_WORK.get(dimension);
        if (works == null || works.isEmpty()) {
            return;
        }

        int remainingColumns = NUKE_SHOCKWAVE_COLUMNS_PER_TICK;
        long deadline = System.nanoTime() + NUKE_WORK_TIME_BUDGET_NANOS;
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            Iterator<NukeShockwaveWork> iterator = works.iterator();
            while (iterator.hasNext() && remainingColumns > 0 && System.nanoTime() < deadline) {
                NukeShockwaveWork work = iterator.next();
                int processed = work.tick(level, remainingColumns, deadline);
                remainingColumns -= processed;
                if (work.isComplete()) {
                    iterator.remove();
                } else if (processed <= 0) {
                    break;
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
        if (works.isEmpty()) {
            NUKE_SHOCKWAVE_WORK.remove(dimension);
        }
    }

    /**
     * Each cloud spawns its particles and scorches blocks inside its own tick, and is removed when
     * that tick returns true.
     */
    private static void tickNukeClouds(ServerLevel level, ResourceKey<Level> dimension) {
        List<NukeCloudEffect> clouds = NUKE_CLOUDS.get(dimension);
        if (clouds == null || clouds.isEmpty()) {
            return;
        }

        Iterator<NukeCloudEffect> iterator = clouds.iterator();
        while (iterator.hasNext()) {
            NukeCloudEffect cloud = iterator.next();
            if (cloud.tick(level)) {
                iterator.remove();
            }
        }
        if (clouds.isEmpty()) {
            NUKE_CLOUDS.remove(dimension);
        }
    }

    /**
     * Every zone counts down each tick, but players are affected only when the game time is a
     * multiple of 40, every two seconds; effect lengths of 110 ticks or more keep the effects
     * running between checks.
     */
    private static void tickFallout(ServerLevel level, ResourceKey<Level> dimension) {
        List<FalloutZone> zones = FALLOUT_ZONES.get(dimension);
        if (zones == null || zones.isEmpty()) {
            return;
        }

        Iterator<FalloutZone> iterator = zones.iterator();
        while (iterator.hasNext()) {
            FalloutZone zone = iterator.next();
            if (zone.tick()) {
                iterator.remove();
            } else if (level.getGameTime() % 40L == 0L) {
                zone.affectPlayers(level);
            }
        }
        if (zones.isEmpty()) {
            FALLOUT_ZONES.remove(dimension);
        }
    }

    private static void tickRadiation(ServerLevel level, ResourceKey<Level> dimension) {
        List<RadiationZone> zones = RADIATION_ZONES.get(dimension);
        if (zones == null || zones.isEmpty()) {
            return;
        }

        Iterator<RadiationZone> iterator = zones.iterator();
        while (iterator.hasNext()) {
            RadiationZone zone = iterator.next();
            if (zone.tick(level)) {
                iterator.remove();
            }
        }
        if (zones.isEmpty()) {
            RADIATION_ZONES.remove(dimension);
        }
    }

    /**
     * Refuses, returning false, when the spot is already scheduled or the live block is no longer
     * of the given kind; either way the spot stops being tracked. Otherwise it keeps the block
     * state for the visual, untracks the spot, turns it to air, schedules the fuse and plays sound
     * and particles. Callers use the result to decide whether an igniter is spent or a crater
     * block counts as changed.
     */
    private static boolean prime(ServerLevel level, BlockPos pos, BlastKind kind, int fuseTicks) {
        Map<BlockPos, ScheduledBlast> scheduled = SCHEDULED_BLASTS.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        if (scheduled.containsKey(pos)) {
            forgetExplosive(level, pos);
            return false;
        }

        if (BlastKind.forState(level.getBlockState(pos)) != kind) {
            forgetExplosive(level, pos);
            return false;
        }

        BlockState primedState = level.getBlockState(pos);
        forgetExplosive(level, pos);
        // The spot stays air for the whole fuse; onServerStopping puts the block back if the fuse
        // has not run out by then.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
        // Keys are made immutable, since a caller may pass a mutable position that would change
        // after being stored.
        scheduled.put(pos.immutable(), new ScheduledBlast(pos.immutable(), kind, fuseTicks));
        spawnPrimedVisual(level, pos, primedState, fuseTicks);
        LOGGER.info("NeoTech Endgame primed MI {} at {} in {}.", kind.logName(), pos.toShortString(), level.dimension().location());
        level.playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, kind == BlastKind.NUKE ? 2.2F : 1.15F, 0.72F);
        if (kind == BlastKind.NUKE) {
            sendLongDistanceParticles(level, ParticleTypes.GLOW, pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                28, 1.25D, 1.45D, 1.25D, 0.06D);
        } else {
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D,
                10, 0.35D, 0.35D, 0.35D, 0.03D);
        }
        return true;
    }

    /**
     * Reads the live block and does nothing unless it is an explosive.
     */
    private static void tryPrimePowered(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlastKind kind = BlastKind.forState(state);
        if (kind == null) {
            return;
        }
        tryPrimePowered(level, pos, state, kind);
    }

    /**
     * Tracks the block first, so one that is not powered yet is polled by tickTrackedExplosives
     * from now on, then primes it if it receives redstone or any active source sits in the 5×5×5
     * cube around it.
     */
    private static void tryPrimePowered(ServerLevel level, BlockPos pos, BlockState state, BlastKind kind) {
        rememberExplosive(level, pos, kind);
        if (isReceivingRedstone(level, pos) || hasActiveRedstoneSourceNearby(level, pos)) {
            prime(level, pos, kind, kind == BlastKind.NUKE ? NUKE_FUSE_TICKS : INDUSTRIAL_FUSE_TICKS);
        }
    }

    /**
     * Primes every explosive in the 5×5×5 cube around a power source with the normal fuse, whether
     * or not the signal actually reaches it; prime skips spots that are already scheduled.
     */
    private static void primeExplosivesNearPowerSource(ServerLevel level, BlockPos sourcePos) {
        int radius = REDSTONE_SOURCE_TRIGGER_RADIUS;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos targetPos = sourcePos.offset(x, y, z);
                    BlockState targetState = level.getBlockState(targetPos);
                    BlastKind kind = BlastKind.forState(targetState);
                    if (kind == null) {
                        continue;
                    }

                    rememberExplosive(level, targetPos, kind);
                    prime(level, targetPos, kind, kind == BlastKind.NUKE ? NUKE_FUSE_TICKS : INDUSTRIAL_FUSE_TICKS);
                }
            }
        }
    }

    /**
     * Broad test: true if the vanilla neighbor or direct signal lookups see power, if any adjacent
     * block emits a signal toward either side of the shared face, if an adjacent block is an
     * explicitly powered component, so powered dust pointing away still counts, or if an adjacent
     * conductive block is itself powered.
     */
    private static boolean isReceivingRedstone(ServerLevel level, BlockPos pos) {
        if (level.hasNeighborSignal(pos) || level.getBestNeighborSignal(pos) > 0 || level.getDirectSignalTo(pos) > 0) {
            return true;
        }

        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);

            if (emitsSignal(level, neighborPos, direction) || emitsSignal(level, neighborPos, direction.getOpposite())) {
                return true;
            }

            if (isExplicitPoweredRedstoneComponent(neighborState)) {
                return true;
            }

            if (neighborState.isRedstoneConductor(level, neighborPos)
                && (level.hasNeighborSignal(neighborPos) || level.getBestNeighborSignal(neighborPos) > 0
                    || level.getDirectSignalTo(neighborPos) > 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the 124 other positions of the 5×5×5 cube and stops at the first active source or
     * powered conductive block.
     */
    private static boolean hasActiveRedstoneSourceNearby(ServerLevel level, BlockPos pos) {
        int radius = REDSTONE_SOURCE_TRIGGER_RADIUS;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos sourcePos = pos.offset(x, y, z);
                    if (sourcePos.equals(pos)) {
                        continue;
                    }

                    BlockState sourceState = level.getBlockState(sourcePos);
                    if (isActiveRedstoneSourceNearExplosive(level, sourcePos, sourceState)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True if any of the three signal lookups from pos in that direction is above zero.
     */
    private static boolean emitsSignal(ServerLevel level, BlockPos pos, Direction direction) {
        return level.getSignal(pos, direction) > 0
            || level.getDirectSignal(pos, direction) > 0
            || level.getControlInputSignal(pos, direction, false) > 0;
    }

    /**
     * Explicitly powered components count even when the block is not a signal source, so any block
     * with POWERED set or POWER above zero qualifies; other signal sources must be emitting on at
     * least one of the six faces.
     */
    private static boolean isActiveRedstoneSource(ServerLevel level, BlockPos pos, BlockState state) {
        if (isExplicitPoweredRedstoneComponent(state)) {
            return true;
        }

        if (!state.isSignalSource()) {
            return false;
        }

        for (Direction direction : Direction.values()) {
            if (emitsSignal(level, pos, direction)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Also treats a conductive block that is itself powered as a source, so a powered solid block
     * up to two blocks from an explosive can prime it.
     */
    private static boolean isActiveRedstoneSourceNearExplosive(ServerLevel level, BlockPos pos, BlockState state) {
        if (isActiveRedstoneSource(level, pos, state)) {
            return true;
        }

        return state.isRedstoneConductor(level, pos)
            && (level.hasNeighborSignal(pos) || level.getBestNeighborSignal(pos) > 0
                || level.getDirectSignalTo(pos) > 0);
    }

    /**
     * A redstone block always counts; a redstone torch counts when lit or when its state has no
     * LIT property at all.
     */
    private static boolean isExplicitPoweredRedstoneComponent(BlockState state) {
        if (state.is(Blocks.REDSTONE_BLOCK)) {
            return true;
        }

        if (state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED)) {
            return true;
        }

        if (state.hasProperty(BlockStateProperties.POWER) && state.getValue(BlockStateProperties.POWER) > 0) {
            return true;
        }

        return (state.is(Blocks.REDSTONE_TORCH) || state.is(Blocks.REDSTONE_WALL_TORCH))
            && (!state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT));
    }

    /**
     * Overwrites any earlier kind recorded for the position.
     */
    private static void rememberExplosive(ServerLevel level, BlockPos pos, BlastKind kind) {
        TRACKED_EXPLOSIVES.computeIfAbsent(level.dimension(), ignored -> new HashMap<>()).put(pos.immutable(), kind);
    }

    /**
     * Drops the dimension's map once empty; every reader treats a missing map as no tracked
     * explosives.
     */
    private static void forgetExplosive(ServerLevel level, BlockPos pos) {
        Map<BlockPos, BlastKind> tracked = TRACKED_EXPLOSIVES.get(level.dimension());
        if (tracked == null) {
            return;
        }
        tracked.remove(pos);
        if (tracked.isEmpty()) {
            TRACKED_EXPLOSIVES.remove(level.dimension());
        }
    }

    /**
     * Queues each explosive or tracked position in the cube of the given radius around center.
     * When nothing is tracked in the dimension and the center is neither an explosive nor an
     * active source, it returns before scanning, which keeps ordinary block events cheap.
     */
    private static void queuePowerChecksNear(ServerLevel level, BlockPos center, int delayTicks, int radius) {
        if (isNukeMutating(level)) {
            return;
        }

        Map<BlockPos, BlastKind> tracked = TRACKED_EXPLOSIVES.get(level.dimension());
        BlockState centerState = level.getBlockState(center);
        if ((tracked == null || tracked.isEmpty())
            && BlastKind.forState(centerState) == null
            && !isActiveRedstoneSourceNearExplosive(level, center, centerState)) {
            return;
        }

        Map<BlockPos, Integer> checks = REDSTONE_CHECKS.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z).immutable();
                    if (!shouldQueuePowerCheck(level, pos)) {
                        continue;
                    }
                    // Once 4096 positions are waiting, the first new position ends the whole scan;
                    // positions already queued and met before that point still had their delay
                    // lowered.
                    if (checks.size() >= REDSTONE_CHECK_QUEUE_LIMIT && !checks.containsKey(pos)) {
                        return;
                    }
                    // Keeps the shorter delay when a position is queued twice: queued with 2 and
                    // then 1, it is checked on the next pass.
                    checks.merge(pos, delayTicks, Math::min);
                }
            }
        }
    }

    /**
     * True if the updated block or a notified neighbor is an explosive; otherwise only if a
     * tracked explosive lies in the 5×5×5 cube around the updated block or around a notified
     * neighbor. With nothing tracked it stops after the direct checks.
     */
    private static boolean shouldInspectNeighborNotify(ServerLevel level, BlockPos pos, Set<Direction> notifiedSides) {
        if (BlastKind.forState(level.getBlockState(pos)) != null) {
            return true;
        }

        for (Direction direction : notifiedSides) {
            if (BlastKind.forState(level.getBlockState(pos.relative(direction))) != null) {
                return true;
            }
        }

        Map<BlockPos, BlastKind> tracked = TRACKED_EXPLOSIVES.get(level.dimension());
        if (tracked == null || tracked.isEmpty()) {
            return false;
        }

        for (int x = -REDSTONE_SOURCE_TRIGGER_RADIUS; x <= REDSTONE_SOURCE_TRIGGER_RADIUS; x++) {
            for (int y = -REDSTONE_SOURCE_TRIGGER_RADIUS; y <= REDSTONE_SOURCE_TRIGGER_RADIUS; y++) {
                for (int z = -REDSTONE_SOURCE_TRIGGER_RADIUS; z <= REDSTONE_SOURCE_TRIGGER_RADIUS; z++) {
                    if (tracked.containsKey(pos.offset(x, y, z))) {
                        return true;
                    }
                }
            }
        }

        for (Direction direction : notifiedSides) {
            BlockPos neighbor = pos.relative(direction);
            for (int x = -REDSTONE_SOURCE_TRIGGER_RADIUS; x <= REDSTONE_SOURCE_TRIGGER_RADIUS; x++) {
                for (int y = -REDSTONE_SOURCE_TRIGGER_RADIUS; y <= REDSTONE_SOURCE_TRIGGER_RADIUS; y++) {
                    for (int z = -REDSTONE_SOURCE_TRIGGER_RADIUS; z <= REDSTONE_SOURCE_TRIGGER_RADIUS; z++) {
                        if (tracked.containsKey(neighbor.offset(x, y, z))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A position qualifies if its live block is an explosive or it is still tracked, even when its
     * block has changed since it was tracked.
     */
    private static boolean shouldQueuePowerCheck(ServerLevel level, BlockPos pos) {
        if (BlastKind.forState(level.getBlockState(pos)) != null) {
            return true;
        }

        Map<BlockPos, BlastKind> tracked = TRACKED_EXPLOSIVES.get(level.dimension());
        return tracked != null && tracked.containsKey(pos);
    }

    /**
     * Industrial TNT gets a vanilla TNT explosion of power 34 and a shock to every entity within
     * 64 blocks: 220 × falloff + 8 damage and a push of 3.5 + 12 × falloff, so at 32 blocks 118
     * damage and a push of 9.5. A nuke runs visuals and client packets first, carves the immediate
     * core, chain-primes explosives within 10, fires the capped explosion in a nuke damage scope,
     * shocks living entities within 560, kills mobs within 260, queues the staged jobs, then adds
     * fallout, radiation and sound.
     */
    private static void detonate(ServerLevel level, ScheduledBlast blast) {
        Vec3 center = Vec3.atCenterOf(blast.pos());
        if (blast.kind() == BlastKind.INDUSTRIAL_TNT) {
            level.explode(null, center.x, center.y, center.z, INDUSTRIAL_BLAST_RADIUS, false, Level.ExplosionInteraction.TNT);
            shockEntities(level, center, INDUSTRIAL_SHOCK_RADIUS, 220.0F, 3.5D, 12.0D);
            return;
        }

        createDetonationFlash(level, blast.pos(), center);
        flashPlayers(level, center);
        showNukeFireball(level, center);
        showNukeMushroomCloud(level, center);
        queueNukeCloud(level, blast.pos());
        carveImmediateNukeCore(level, blast.pos(), 1);
        primeExplosivesInBlast(level, blast.pos(), NUKE_CHAIN_TRIGGER_RADIUS);
        explodeNukeBlast(level, center, NUKE_INITIAL_BLAST_RADIUS);
        shockEntities(level, center, NUKE_SHOCK_RADIUS, NUKE_SHOCK_MAX_DAMAGE, 8.0D, 28.0D, true);
        killNearbyMobs(level, center, NUKE_MOB_KILL_RADIUS);
        queueNukeShockwaveWork(level, blast.pos());
        queueNukeFluidWork(level, blast.pos());
        queueNukeThermalWork(level, blast.pos());
        queueNukeCraterWork(level, blast.pos());
        queueNukeCraterFloorWork(level, blast.pos());
        FALLOUT_ZONES.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
            .add(new FalloutZone(center, NUKE_FALLOUT_RADIUS, NUKE_SEVERE_POISON_RADIUS, NUKE_ASH_POISON_RADIUS, NUKE_FALLOUT_TICKS));
        queueRadiationZone(level, blast.pos());
        playNukeBlastSound(level, blast.pos());
    }

    /**
     * One set of visuals, core carving, explosion, shock and mob kill at the rounded mean
     * position, with sizes grown by √n: for four nukes the shock reaches 560 + 110 = 670 blocks,
     * the mob kill 260 + 64 = 324, and fallout 760 + 76 = 836. Chain priming and the staged jobs
     * are still queued at each original blast position, where the queue methods merge nearby
     * centres.
     */
    private static void detonateNukeCluster(ServerLevel level, List<ScheduledBlast> blasts) {
        BlockPos centerPos = averageBlastCenter(blasts);
        Vec3 center = Vec3.atCenterOf(centerPos);
        int blastCount = blasts.size();
        double scale = Math.sqrt(blastCount);

        createDetonationFlash(level, centerPos, center);
        flashPlayers(level, center);
        showNukeFireball(level, center);
        showNukeMushroomCloud(level, center);
        queueNukeCloud(level, centerPos);
        carveImmediateNukeCore(level, centerPos, blastCount);
        // The requested radius grows toward 72, but explodeNukeBlast clamps it to 12.
        explodeNukeBlast(level, center, Math.min(72.0F, NUKE_INITIAL_BLAST_RADIUS + (float) scale * 5.5F));
        shockEntities(level, center, Math.min(920, NUKE_SHOCK_RADIUS + (int) Math.round(scale * 55.0D)),
            NUKE_SHOCK_MAX_DAMAGE, 8.0D, 28.0D, true);
        killNearbyMobs(level, center, Math.min(420, NUKE_MOB_KILL_RADIUS + (int) Math.round(scale * 32.0D)));

        for (ScheduledBlast blast : blasts) {
            primeExplosivesInBlast(level, blast.pos(), NUKE_CHAIN_TRIGGER_RADIUS);
            queueNukeShockwaveWork(level, blast.pos());
            queueNukeFluidWork(level, blast.pos());
            queueNukeThermalWork(level, blast.pos());
            queueNukeCraterWork(level, blast.pos());
            queueNukeCraterFloorWork(level, blast.pos());
        }

        FALLOUT_ZONES.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
            .add(new FalloutZone(center, Math.min(980, NUKE_FALLOUT_RADIUS + (int) Math.round(scale * 38.0D)),
                Math.min(180, NUKE_SEVERE_POISON_RADIUS + (int) Math.round(scale * 10.0D)),
                Math.min(920, NUKE_ASH_POISON_RADIUS + (int) Math.round(scale * 22.0D)),
                NUKE_FALLOUT_TICKS));
        queueRadiationZone(level, centerPos);
        playNukeBlastSound(level, centerPos);
        LOGGER.info("NeoTech Endgame detonated clustered MI nukes: {} blasts at {} in {}.",
            blastCount, centerPos.toShortString(), level.dimension().location());
    }

    /**
     * Sums in longs, divides as floats and rounds each axis: blasts at x = 0 and 101 give 50.5,
     * rounded to 51.
     */
    private static BlockPos averageBlastCenter(List<ScheduledBlast> blasts) {
        long x = 0L;
        long y = 0L;
        long z = 0L;
        for (ScheduledBlast blast : blasts) {
            x += blast.pos().getX();
            y += blast.pos().getY();
            z += blast.pos().getZ();
        }

        int count = Math.max(1, blasts.size());
        return new BlockPos(Math.round((float) x / count), Math.round((float) y / count), Math.round((float) z / count));
    }

    /**
     * Builds a throwaway NukeCraterWork whose land and fluid radii are both the core radius and
     * runs a single tick of it, limited by the block budget and 18 ms; whatever it does not reach
     * is left to the full crater job queued afterwards. One nuke gives radius 44 and 9350 blocks.
     */
    private static void carveImmediateNukeCore(ServerLevel level, BlockPos center, int blastCount) {
        int radius = Math.min(NUKE_CLUSTER_IMMEDIATE_CORE_MAX_RADIUS,
            NUKE_CLUSTER_IMMEDIATE_CORE_BASE_RADIUS + (int) Math.round(Math.sqrt(blastCount) * 10.0D));
        int budget = Math.min(NUKE_CLUSTER_IMMEDIATE_CORE_MAX_BLOCKS,
            NUKE_CLUSTER_IMMEDIATE_CORE_BASE_BLOCKS + blastCount * NUKE_CLUSTER_IMMEDIATE_CORE_BLOCKS_PER_BLAST);
        long deadline = System.nanoTime() + NUKE_CLUSTER_IMMEDIATE_CORE_TIME_NANOS;
        NukeCraterWork immediate = new NukeCraterWork(center, radius, radius);
        ResourceKey<Level> dimension = level.dimension();
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            immediate.tick(level, budget, deadline);
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }
    }

    /**
     * The last time and place update only when the sound plays, so nearby nukes 60 ticks apart
     * sound at 0, stay silent at 60, and sound again at 120, since 120 − 0 exceeds 80.
     */
    private static void playNukeBlastSound(ServerLevel level, BlockPos pos) {
        ResourceKey<Level> dimension = level.dimension();
        long gameTime = level.getGameTime();
        Long lastTick = LAST_NUKE_BLAST_SOUND_TICK.get(dimension);
        BlockPos lastPos = LAST_NUKE_BLAST_SOUND_POS.get(dimension);
        if (lastTick != null && lastPos != null
            && gameTime - lastTick <= NUKE_BLAST_SOUND_SUPPRESS_TICKS
            && horizontalDistanceSqr(lastPos, pos) <= (long) NUKE_BLAST_SOUND_SUPPRESS_RADIUS * NUKE_BLAST_SOUND_SUPPRESS_RADIUS) {
            return;
        }

        LAST_NUKE_BLAST_SOUND_TICK.put(dimension, gameTime);
        LAST_NUKE_BLAST_SOUND_POS.put(dimension, pos.immutable());
        level.playSound(null, pos, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.BLOCKS, 128.0F, 0.38F);
    }

    /**
     * Every particle burst is forced to every player in the level, then 35 bright temporary lights
     * are placed around and above the blast for NUKE_FIREBALL_RENDER_TICKS.
     */
    private static void createDetonationFlash(ServerLevel level, BlockPos pos, Vec3 center) {
        sendLongDistanceParticles(level, ParticleTypes.FLASH, center.x, center.y + 2.0D, center.z,
            180, 18.0D, 18.0D, 18.0D, 0.0D);
        sendLongDistanceParticles(level, ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z,
            5, 0.0D, 0.0D, 0.0D, 0.0D);
        sendLongDistanceParticles(level, ParticleTypes.SONIC_BOOM, center.x, center.y + 1.0D, center.z,
            6, 7.0D, 3.0D, 7.0D, 0.0D);

        sendLongDistanceParticles(level, ParticleTypes.GLOW, center.x, center.y + 4.0D, center.z,
            420, 18.0D, 15.0D, 18.0D, 0.16D);
        sendLongDistanceParticles(level, ParticleTypes.END_ROD, center.x, center.y + 5.0D, center.z,
            540, 20.0D, 16.0D, 20.0D, 0.34D);
        sendLongDistanceParticles(level, ParticleTypes.ELECTRIC_SPARK, center.x, center.y + 2.0D, center.z,
            220, 12.0D, 9.0D, 12.0D, 0.28D);

        placeNukeFireballLights(level, pos, NUKE_FIREBALL_RENDER_TICKS);
    }

    /**
     * The offsets form a column up to 96 blocks high, rings 14, 24, 36 and 48 blocks out and a
     * higher crown; any offset landing on a block that is neither air nor light gets no light.
     */
    private static void placeNukeFireballLights(ServerLevel level, BlockPos pos, int ticks) {
        int[][] offsets = new int[][]{
            {0, 0, 0},
            {0, 10, 0},
            {0, 22, 0},
            {0, 38, 0},
            {0, 58, 0},
            {0, 76, 0},
            {0, 96, 0},
            {14, 6, 0},
            {-14, 6, 0},
            {0, 6, 14},
            {0, 6, -14},
            {24, 12, 0},
            {-24, 12, 0},
            {0, 12, 24},
            {0, 12, -24},
            {36, 18, 0},
            {-36, 18, 0},
            {0, 18, 36},
            {0, 18, -36},
            {22, 22, 22},
            {22, 22, -22},
            {-22, 22, 22},
            {-22, 22, -22},
            {34, 58, 0},
            {-34, 58, 0},
            {0, 58, 34},
            {0, 58, -34},
            {44, 86, 0},
            {-44, 86, 0},
            {0, 86, 44},
            {0, 86, -44},
            {48, 10, 0},
            {-48, 10, 0},
            {0, 10, 48},
            {0, 10, -48}
        };
        for (int[] offset : offsets) {
            placeTemporaryLight(level, pos.offset(offset[0], offset[1], offset[2]), ticks);
        }
    }

    /**
     * Strength is 1 within 260 blocks, falls linearly to 0 at 900 and is floored at 0.18; duration
     * is 70 + 150 × strength ticks. At 580 blocks strength is 0.5 and the flash lasts 145 ticks;
     * at 850 the floor applies and it lasts 97.
     */
    private static void flashPlayers(ServerLevel level, Vec3 center) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            double distance = player.position().distanceTo(center);
            if (distance > NUKE_FLASH_RADIUS) {
                continue;
            }

            double intensity = distance <= NUKE_FLASH_FULL_RADIUS
                ? 1.0D
                : 1.0D - (distance - NUKE_FLASH_FULL_RADIUS) / (NUKE_FLASH_RADIUS - NUKE_FLASH_FULL_RADIUS);
            intensity = Math.max(0.18D, Math.min(1.0D, intensity));
            int duration = 70 + (int) Math.round(intensity * 150.0D);

            PacketDistributor.PLAYER.with(player).send(new NukeFlashPayload((float) intensity, duration));
        }
    }

    /**
     * Sent to players within 1080 blocks (1.2 × 900), centred 4 blocks above the blast.
     */
    private static void showNukeFireball(ServerLevel level, Vec3 center) {
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceTo(center) <= NUKE_FLASH_RADIUS * 1.2D) {
                PacketDistributor.PLAYER.with(player).send(new NukeSunPayload(
                    center.x, center.y + 4.0D, center.z, NUKE_FIREBALL_RENDER_TICKS, NUKE_FIREBALL_RENDER_RADIUS
                ));
            }
        }
    }

    /**
     * Sent when a crater job completes, to players within the same 1080 blocks of a point 4 above
     * the crater centre.
     */
    private static void fadeNukeFireball(ServerLevel level, BlockPos center) {
        Vec3 effectCenter = Vec3.atCenterOf(center).add(0.0D, 4.0D, 0.0D);
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceTo(effectCenter) <= NUKE_FLASH_RADIUS * 1.2D) {
                PacketDistributor.PLAYER.with(player).send(new NukeSunFadePayload(
                    effectCenter.x, effectCenter.y, effectCenter.z, NUKE_FIREBALL_FLOOR_FADE_TICKS
                ));
            }
        }
    }

    /**
     * Sent to players within 1260 blocks (1.8 × NUKE_ASHFALL_RADIUS).
     */
    private static void showNukeMushroomCloud(ServerLevel level, Vec3 center) {
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceTo(center) <= NUKE_ASHFALL_RADIUS * 1.8D) {
                PacketDistributor.PLAYER.with(player).send(new NukeCloudPayload(
                    center.x, center.y, center.z, NUKE_CLOUD_TICKS, NUKE_CLOUD_RENDER_RADIUS, NUKE_CLOUD_RENDER_HEIGHT
                ));
            }
        }
    }

    /**
     * Starts the server-side cloud, which spawns particles and scorches blocks along the rising
     * fireball.
     */
    private static void queueNukeCloud(ServerLevel level, BlockPos center) {
        NUKE_CLOUDS.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
            .add(new NukeCloudEffect(Vec3.atCenterOf(center)));
    }

    private static void queueRadiationZone(ServerLevel level, BlockPos center) {
        RADIATION_ZONES.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
            .add(new RadiationZone(center.immutable()));
    }

    // Mekanism is optional, so its radiation API is reached reflectively.
    private static void radiateMekanism(ServerLevel level, BlockPos pos, double dose) {
        if (!ModList.get().isLoaded("mekanism")) {
            return;
        }

        // The manager class, its INSTANCE field and its methods are looked up on every call; when
        // radiation is disabled nothing happens, and any failure logs a single warning shared with
        // the entity overload.
        try {
            Class<?> managerClass = Class.forName("mekanism.api.radiation.IRadiationManager");
            Object manager = managerClass.getField("INSTANCE").get(null);
            Method enabled = managerClass.getMethod("isRadiationEnabled");
            if (!Boolean.TRUE.equals(enabled.invoke(manager))) {
                return;
            }

            Method radiate = managerClass.getMethod("radiate", GlobalPos.class, double.class);
            radiate.invoke(manager, GlobalPos.of(level.dimension(), pos), dose);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!mekanismRadiationWarningLogged) {
                mekanismRadiationWarningLogged = true;
                LOGGER.warn("NeoTech Endgame could not add Mekanism radiation at a nuke blast site.", exception);
            }
        }
    }

    /**
     * Entity counterpart of the overload above, looking up the method that takes a LivingEntity; a
     * failure here also sets the shared warning flag.
     */
    private static void radiateMekanism(LivingEntity entity, double dose) {
        if (!ModList.get().isLoaded("mekanism")) {
            return;
        }

        try {
            Class<?> managerClass = Class.forName("mekanism.api.radiation.IRadiationManager");
            Object manager = managerClass.getField("INSTANCE").get(null);
            Method enabled = managerClass.getMethod("isRadiationEnabled");
            if (!Boolean.TRUE.equals(enabled.invoke(manager))) {
                return;
            }

            Method radiate = managerClass.getMethod("radiate", LivingEntity.class, double.class);
            radiate.invoke(manager, entity, dose);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!mekanismRadiationWarningLogged) {
                mekanismRadiationWarningLogged = true;
                LOGGER.warn("NeoTech Endgame could not expose an entity to Mekanism radiation.", exception);
            }
        }
    }

    /**
     * Sends to each player separately with the force flag set, so distant players still receive
     * the particles; a non-positive count sends nothing.
     */
    private static void sendLongDistanceParticles(ServerLevel level, ParticleOptions particle,
                                                  double x, double y, double z, int count,
                                                  double xOffset, double yOffset, double zOffset, double speed) {
        if (count <= 0) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            level.sendParticles(player, particle, true, x, y, z, count, xOffset, yOffset, zOffset, speed);
        }
    }

    /**
     * True while this entity is being hurt by a nuke shock or mob kill, or while any runNukeDamage
     * scope is open in the entity's dimension, which covers every entity hurt by the capped nuke
     * explosion.
     */
    static boolean isNukeShockDamage(Entity entity) {
        return NUKE_SHOCKING_ENTITIES.contains(entity.getUUID())
            || NUKE_DAMAGE_DEPTH.containsKey(entity.level().dimension());
    }

    /**
     * Opens a nuke damage scope for the action; the finally block closes it even if the action
     * throws, and nested calls stack through the depth counter.
     */
    static void runNukeDamage(ServerLevel level, Runnable action) {
        beginNukeDamage(level);
        try {
            action.run();
        } finally {
            endNukeDamage(level);
        }
    }

    /**
     * The explosion is clamped to power 12, sets fire and uses ExplosionInteraction.NONE, so it
     * breaks no blocks; running it in a damage scope lets onExplosionDetonate capture star fusion
     * items.
     */
    private static void explodeNukeBlast(ServerLevel level, Vec3 center, float radius) {
        float instantPulseRadius = Math.min(radius, 12.0F);
        runNukeDamage(level, () -> level.explode(null, center.x, center.y, center.z, instantPulseRadius, true,
            Level.ExplosionInteraction.NONE));
    }

    private static void beginNukeDamage(ServerLevel level) {
        NUKE_DAMAGE_DEPTH.merge(level.dimension(), 1, Integer::sum);
    }

    /**
     * Depth 2 becomes 1; depth 1, or a missing entry, removes the entry, which is the sign that no
     * scope is open.
     */
    private static void endNukeDamage(ServerLevel level) {
        ResourceKey<Level> dimension = level.dimension();
        Integer depth = NUKE_DAMAGE_DEPTH.get(dimension);
        if (depth == null || depth <= 1) {
            NUKE_DAMAGE_DEPTH.remove(dimension);
        } else {
            NUKE_DAMAGE_DEPTH.put(dimension, depth - 1);
        }
    }

    private static void placeTemporaryLight(ServerLevel level, BlockPos pos) {
        placeTemporaryLight(level, pos, TEMPORARY_LIGHT_TICKS);
    }

    /**
     * Fills only air or an existing light, inside build height, with a level-15 light block.
     */
    private static void placeTemporaryLight(ServerLevel level, BlockPos pos, int ticks) {
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        if (!state.isAir() && !state.is(Blocks.LIGHT)) {
            return;
        }

        BlockState lightState = Blocks.LIGHT.defaultBlockState().setValue(BlockStateProperties.LEVEL, 15);
        level.setBlock(pos, lightState, QUIET_BLOCK_UPDATE_FLAGS);
        Map<BlockPos, Integer> lights = TEMPORARY_LIGHTS.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        BlockPos immutablePos = pos.immutable();
        // Keeps the larger of the old and new counts, so an 80-tick refresh never shortens a
        // 2400-tick fireball light.
        lights.put(immutablePos, Math.max(lights.getOrDefault(immutablePos, 0), ticks));
    }

    /**
     * Visits every offset of the cube (21×21×21 for radius 10) and keeps those inside the sphere;
     * prime ignores spots already scheduled.
     */
    private static void primeExplosivesInBlast(ServerLevel level, BlockPos center, int radius) {
        int radiusSqr = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > radiusSqr) {
                        continue;
                    }

                    BlockPos pos = center.offset(x, y, z);
                    BlastKind kind = BlastKind.forState(level.getBlockState(pos));
                    if (kind != null) {
                        prime(level, pos, kind, CHAIN_FUSE_TICKS + level.random.nextInt(16));
                    }
                }
            }
        }
    }

    private static void igniteNukeSurface(ServerLevel level, BlockPos center, int radius, int attempts) {
        int radiusSqr = radius * radius;
        int minY = Math.max(level.getMinBuildHeight() + 1, center.getY() - 22);
        int maxY = Math.min(level.getMaxBuildHeight() - 2, center.getY() + 72);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            double sampledRadius = radius * Math.sqrt(level.random.nextDouble());
            int x = (int) Math.round(Math.cos(angle) * sampledRadius);
            int z = (int) Math.round(Math.sin(angle) * sampledRadius);
            int horizontalSqr = x * x + z * z;
            if (horizontalSqr > radiusSqr) {
                continue;
            }

            double horizontalDistance = Math.sqrt(horizontalSqr);
            double falloff = 1.0D - (horizontalDistance / radius);
            double chance = 0.045D + Math.pow(falloff, 2.15D) * 0.58D;
            if (level.random.nextDouble() > chance) {
                continue;
            }

            int worldX = center.getX() + x;
            int worldZ = center.getZ() + z;
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ);
            if (surfaceY < minY || surfaceY > maxY) {
                continue;
            }

            pos.set(worldX, surfaceY, worldZ);
            tryPlaceFire(level, pos);
        }
    }

    /**
     * Places fire only into air within build height where BaseFireBlock.canBePlacedAt allows it;
     * BaseFireBlock.getState picks the fire variant for the spot. Returns whether fire was placed.
     */
    private static boolean tryPlaceFire(ServerLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).isAir()
            || !BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            return false;
        }

        level.setBlock(pos, BaseFireBlock.getState(level, pos), QUIET_BLOCK_UPDATE_FLAGS);
        return true;
    }

    /**
     * Overload without drop collection: broken blocks give nothing to anyone.
     */
    static int scorchFireballBlocks(ServerLevel level, Vec3 center, double radius, int attempts, double breakBias) {
        return scorchFireballBlocks(level, center, radius, attempts, breakBias, null, ItemStack.EMPTY);
    }

    /**
     * Samples random points in a box and keeps those inside an ellipsoid squashed to 0.82
     * vertically, about 52 percent (π/6) of samples; rejected samples still use up attempts. Heat
     * runs from 1 at the centre to 0 at the edge. Returns the number of blocks changed within a 2
     * ms budget.
     */
    static int scorchFireballBlocks(ServerLevel level, Vec3 center, double radius, int attempts,
                                    double breakBias, @Nullable ServerPlayer collector, ItemStack wandStack) {
        // A radius of 1 or less, or no attempts, changes nothing.
        if (radius <= 1.0D || attempts <= 0) {
            return 0;
        }

        ResourceKey<Level> dimension = level.dimension();
        int changed = 0;
        double radiusSqr = radius * radius;
        long deadline = System.nanoTime() + 2_000_000L;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        NUKE_MUTATING_DIMENSIONS.add(dimension);
        try {
            // The clock is only checked every 32 attempts.
            for (int attempt = 0; attempt < attempts && ((attempt & 31) != 0 || System.nanoTime() < deadline); attempt++) {
                double dx = (level.random.nextDouble() * 2.0D - 1.0D) * radius;
                double dy = (level.random.nextDouble() * 2.0D - 1.0D) * radius * 0.82D;
                double dz = (level.random.nextDouble() * 2.0D - 1.0D) * radius;
                double distanceSqr = dx * dx + (dy / 0.82D) * (dy / 0.82D) + dz * dz;
                if (distanceSqr > radiusSqr) {
                    continue;
                }

                pos.set((int) Math.floor(center.x + dx), (int) Math.floor(center.y + dy), (int) Math.floor(center.z + dz));
                if (level.isOutsideBuildHeight(pos)) {
                    continue;
                }

                BlockState state = level.getBlockState(pos);
                // Air, lights and unbreakable blocks are skipped.
                if (state.isAir() || state.is(Blocks.LIGHT) || state.getDestroySpeed(level, pos) < 0.0F) {
                    continue;
                }

                double heat = Math.max(0.0D, 1.0D - Math.sqrt(distanceSqr) / radius);
                // Fluids, waterlogged blocks, ice and snow are always removed.
                if (isNukeFluidOrIce(state) || isThermalSnowOrIce(state)) {
                    collectWandDrops(level, pos, state, collector, wandStack);
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                    changed++;
                    continue;
                }
                // Plants are removed with chance 0.30 + 0.66 × heat; a plant that survives is
                // never broken by the general rule below.
                if (isThermalPlantBlock(state)) {
                    if (level.random.nextDouble() < 0.30D + heat * 0.66D) {
                        collectWandDrops(level, pos, state, collector, wandStack);
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                        changed++;
                    }
                    continue;
                }
                // Green ground becomes dirt with chance 0.10 + 0.46 × heat; if the roll fails, it
                // falls through to the general breaking rule.
                if (isGreenGround(state) && level.random.nextDouble() < 0.10D + heat * 0.46D) {
                    level.setBlock(pos, Blocks.DIRT.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                    changed++;
                    continue;
                }

                // Other blocks break with chance 0.18 + 0.72 × heat + breakBias minus a hardness
                // penalty of at most 0.42, capped at 0.94. Stone (1.5) at heat 0.5 with bias 0.22
                // gives 0.18 + 0.36 + 0.22 − 0.0375 = 0.7225; obsidian (50) at the edge gives 0.18
                // + 0.22 − 0.42, below zero, so it never breaks there.
                double hardness = Math.max(0.25D, state.getDestroySpeed(level, pos));
                double chance = Math.min(0.94D, 0.18D + heat * 0.72D + breakBias - Math.min(0.42D, hardness * 0.025D));
                if (level.random.nextDouble() >= chance) {
                    continue;
                }

                collectWandDrops(level, pos, state, collector, wandStack);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                changed++;
                // A broken block leaves fire behind with chance 0.10 + 0.16 × heat.
                if (level.random.nextDouble() < 0.10D + heat * 0.16D) {
                    tryPlaceFire(level, pos);
                }
            }
        } finally {
            NUKE_MUTATING_DIMENSIONS.remove(dimension);
        }

        return changed;
    }

    /**
     * Computes drops with the collector and wand as the tool while the block is still in place, so
     * its block entity is still there; each drop is handed to NeutronStarWandItem.giveMinedStack.
     * Nothing happens without both a collector and a non-empty wand.
     */
    private static void collectWandDrops(ServerLevel level, BlockPos pos, BlockState state,
                                         @Nullable ServerPlayer collector, ItemStack wandStack) {
        if (collector == null || wandStack.isEmpty()) {
            return;
        }

        BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, collector, wandStack)) {
            NeutronStarWandItem.giveMinedStack(collector, wandStack, drop);
        }
    }

    /**
     * Tree and vine blocks the shockwave strips; only burnable logs can leave fire behind.
     */
    private static boolean isShockwaveTreeBlock(BlockState state) {
        return state.is(BlockTags.LEAVES)
            || state.is(BlockTags.LOGS_THAT_BURN)
            || state.is(BlockTags.SAPLINGS)
            || state.is(Blocks.VINE)
            || state.is(Blocks.WEEPING_VINES)
            || state.is(Blocks.WEEPING_VINES_PLANT)
            || state.is(Blocks.TWISTING_VINES)
            || state.is(Blocks.TWISTING_VINES_PLANT)
            || state.is(Blocks.CAVE_VINES)
            || state.is(Blocks.CAVE_VINES_PLANT)
            || state.is(Blocks.BAMBOO)
            || state.is(Blocks.BAMBOO_SAPLING);
    }

    /**
     * Plants removed by heat, both in scorching and in the thermal sweep.
     */
    private static boolean isThermalPlantBlock(BlockState state) {
        return state.is(BlockTags.LEAVES)
            || state.is(BlockTags.FLOWERS)
            || state.is(BlockTags.SAPLINGS)
            || state.is(BlockTags.CROPS)
            || state.is(BlockTags.REPLACEABLE_BY_TREES)
            || state.is(Blocks.SHORT_GRASS)
            || state.is(Blocks.TALL_GRASS)
            || state.is(Blocks.FERN)
            || state.is(Blocks.LARGE_FERN)
            || state.is(Blocks.VINE)
            || state.is(Blocks.DEAD_BUSH)
            || state.is(Blocks.SWEET_BERRY_BUSH)
            || state.is(Blocks.AZALEA)
            || state.is(Blocks.FLOWERING_AZALEA)
            || state.is(Blocks.MOSS_CARPET);
    }

    private static boolean isThermalSnowOrIce(BlockState state) {
        return state.is(BlockTags.SNOW)
            || state.is(BlockTags.ICE)
            || state.is(Blocks.POWDER_SNOW)
            || state.is(Blocks.SNOW_BLOCK)
            || state.is(Blocks.FROSTED_ICE);
    }

    /**
     * Any block with a non-empty fluid state counts, so waterlogged blocks are removed whole,
     * along with water, ice, snow and underwater plants.
     */
    private static boolean isNukeFluidOrIce(BlockState state) {
        return !state.getFluidState().isEmpty()
            || state.is(Blocks.WATER)
            || state.is(Blocks.ICE)
            || state.is(Blocks.PACKED_ICE)
            || state.is(Blocks.BLUE_ICE)
            || state.is(Blocks.FROSTED_ICE)
            || state.is(Blocks.SNOW)
            || state.is(Blocks.SNOW_BLOCK)
            || state.is(Blocks.POWDER_SNOW)
            || state.is(Blocks.SEAGRASS)
            || state.is(Blocks.TALL_SEAGRASS)
            || state.is(Blocks.KELP)
            || state.is(Blocks.KELP_PLANT);
    }

    /**
     * Ground blocks that heat may turn into plain dirt.
     */
    private static boolean isGreenGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
            || state.is(Blocks.PODZOL)
            || state.is(Blocks.MYCELIUM)
            || state.is(Blocks.MOSS_BLOCK)
            || state.is(Blocks.DIRT_PATH);
    }

    /**
     * Value noise: the input is scaled, the four surrounding lattice corners are hashed, and the
     * corners are blended with the smooth fade on each axis. A scale of 0.026 puts lattice points
     * about 38 blocks apart, so the value changes slowly across a blast.
     */
    private static double smoothNoise2D(BlockPos center, double x, double z, double scale) {
        double sampleX = x * scale;
        double sampleZ = z * scale;
        int x0 = (int) Math.floor(sampleX);
        int z0 = (int) Math.floor(sampleZ);
        double tx = smooth(sampleX - x0);
        double tz = smooth(sampleZ - z0);

        double a = lerp(hashNoise2D(center, x0, z0), hashNoise2D(center, x0 + 1, z0), tx);
        double b = lerp(hashNoise2D(center, x0, z0 + 1), hashNoise2D(center, x0 + 1, z0 + 1), tx);
        return lerp(a, b, tz);
    }

    // Deterministic per-blast hash mapped to [-1, 1).
    private static double hashNoise2D(BlockPos center, int sampleX, int sampleZ) {
        long hash = 0x9e3779b97f4a7c15L;
        hash ^= sampleX * 0xbf58476d1ce4e5b9L;
        hash ^= sampleZ * 0x94d049bb133111ebL;
        hash ^= center.getX() * 0x632be59bd9b4e019L;
        hash ^= center.getY() * 0x85157af5L;
        hash ^= center.getZ() * 0x58f38dedL;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        return ((hash >>> 11) * (1.0D / 9_007_199_254_740_992.0D)) * 2.0D - 1.0D;
    }

    /**
     * Fade curve 6t⁵ − 15t⁴ + 10t³: 0 maps to 0, 1 to 1 and 0.5 to 0.5, with flat slopes at both
     * ends so cell borders do not show.
     */
    private static double smooth(double value) {
        return value * value * value * (value * (value * 6.0D - 15.0D) + 10.0D);
    }

    private static double lerp(double start, double end, double delta) {
        return start + (end - start) * delta;
    }

    // Number of blocks on the surface of a cube shell of the given half-width.
    private static int shellSurfaceSize(int shell) {
        // Equals (2s + 1)³ − (2s − 1)³: shell 1 has 26 blocks, shell 2 has 98; every size above 1
        // is even.
        return shell == 0 ? 1 : 24 * shell * shell + 2;
    }

    /**
     * Hash-picked starting index within the shell, so each blast sweeps its shells from a
     * different point.
     */
    private static int shellTraversalOffset(BlockPos center, int shell, int shellSize, long salt) {
        return positiveModulo(mixShellTraversalHash(center, shell, salt), shellSize);
    }

    // An odd stride coprime with the shell size visits every surface index exactly once in scrambled order.
    private static int shellTraversalStride(BlockPos center, int shell, int shellSize, long salt) {
        if (shellSize <= 1) {
            return 1;
        }

        // Shell sizes above 1 are even, so the stride is forced odd and then raised by 2 until
        // coprime, wrapping to 1, which always is. For size 26, a hash giving 13 fails (gcd 13)
        // and 15 is used.
        int stride = positiveModulo(mixShellTraversalHash(center, shell, salt), shellSize - 1) | 1;
        while (gcd(stride, shellSize) != 1) {
            stride += 2;
            if (stride >= shellSize) {
                stride = 1;
            }
        }
        return stride;
    }

    /**
     * Java's % keeps the sign of the dividend: −7 mod 26 gives −7, corrected here to 19.
     */
    private static int positiveModulo(long value, int modulus) {
        int result = (int) (value % modulus);
        return result < 0 ? result + modulus : result;
    }

    private static int gcd(int a, int b) {
        int x = Math.abs(a);
        int y = Math.abs(b);
        while (y != 0) {
            int next = x % y;
            x = y;
            y = next;
        }
        return x;
    }

    /**
     * Salted per job type, so the fluid and crater jobs at one centre walk the same shells in
     * different orders.
     */
    private static long mixShellTraversalHash(BlockPos center, int shell, long salt) {
        long hash = 0x9e3779b97f4a7c15L ^ salt;
        hash ^= center.getX() * 0x632be59bd9b4e019L;
        hash ^= center.getY() * 0x85157af5L;
        hash ^= center.getZ() * 0x58f38dedL;
        hash ^= shell * 0xd6e8feb86659fd93L;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        return hash;
    }

    /**
     * Differences and squares in longs, so far-apart coordinates cannot overflow an int.
     */
    private static long horizontalDistanceSqr(BlockPos first, BlockPos second) {
        long dx = (long) first.getX() - second.getX();
        long dz = (long) first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Moves pending centres, oldest first, into active jobs until 16 are running; returns whether
     * any started.
     */
    private static boolean startPendingNukeCraterWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<BlockPos> pending = NUKE_PENDING_CRATER_CENTERS.get(dimension);
        if (pending == null || pending.isEmpty()) {
            return false;
        }

        List<NukeCraterWork> works = NUKE_WORK.computeIfAbsent(dimension, ignored -> new ArrayList<>());
        boolean started = false;
        while (works.size() < NUKE_MAX_PARALLEL_CRATER_WORKS && !pending.isEmpty()) {
            BlockPos center = pending.remove(0);
            works.add(new NukeCraterWork(center, NUKE_LAND_CRATER_RADIUS, NUKE_FLUID_VAPORIZE_RADIUS));
            started = true;
            LOGGER.info("NeoTech Endgame started queued nuke crater work at {} in {}.",
                center.toShortString(), level.dimension().location());
        }
        if (pending.isEmpty()) {
            NUKE_PENDING_CRATER_CENTERS.remove(dimension);
        }
        return started;
    }

    /**
     * Fluid counterpart of the method above, with the same limit of 16 active jobs.
     */
    private static boolean startPendingNukeFluidWork(ServerLevel level, ResourceKey<Level> dimension) {
        List<BlockPos> pending = NUKE_PENDING_FLUID_CENTERS.get(dimension);
        if (pending == null || pending.isEmpty()) {
            return false;
        }

        List<NukeFluidVaporizeWork> works = NUKE_FLUID_WORK.computeIfAbsent(dimension, ignored -> new ArrayList<>());
        boolean started = false;
        while (works.size() < NUKE_MAX_PARALLEL_CRATER_WORKS && !pending.isEmpty()) {
            BlockPos center = pending.remove(0);
            works.add(new NukeFluidVaporizeWork(center, NUKE_FLUID_VAPORIZE_RADIUS));
            started = true;
        }
        if (pending.isEmpty()) {
            NUKE_PENDING_FLUID_CENTERS.remove(dimension);
        }
        return started;
    }

    /**
     * A centre within 56 blocks horizontally of one already pending is dropped; when 32 are
     * pending the oldest is discarded to make room.
     */
    private static void queuePendingNukeCraterWork(ServerLevel level, BlockPos center) {
        List<BlockPos> pending = NUKE_PENDING_CRATER_CENTERS.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        long mergeRadiusSqr = (long) NUKE_CLUSTER_COALESCE_RADIUS * NUKE_CLUSTER_COALESCE_RADIUS;
        for (BlockPos pos : pending) {
            if (horizontalDistanceSqr(pos, center) <= mergeRadiusSqr) {
                return;
            }
        }

        if (pending.size() >= NUKE_MAX_PENDING_CRATER_WORKS) {
            pending.remove(0);
        }
        pending.add(center.immutable());
        LOGGER.info("NeoTech Endgame queued deferred nuke crater work at {} in {}.",
            center.toShortString(), level.dimension().location());
    }

    /**
     * Same rules as the crater pending list, without logging.
     */
    private static void queuePendingNukeFluidWork(ServerLevel level, BlockPos center) {
        List<BlockPos> pending = NUKE_PENDING_FLUID_CENTERS.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        long mergeRadiusSqr = (long) NUKE_CLUSTER_COALESCE_RADIUS * NUKE_CLUSTER_COALESCE_RADIUS;
        for (BlockPos pos : pending) {
            if (horizontalDistanceSqr(pos, center) <= mergeRadiusSqr) {
                return;
            }
        }

        if (pending.size() >= NUKE_MAX_PENDING_CRATER_WORKS) {
            pending.remove(0);
        }
        pending.add(center.immutable());
    }

    /**
     * A centre within 56 blocks horizontally of an active job is absorbed by the first such job in
     * list order, which grows its radii and raises its budget weight. Otherwise it starts a new
     * job, or goes to the pending list when 16 are already running.
     */
    private static void queueNukeCraterWork(ServerLevel level, BlockPos center) {
        List<NukeCraterWork> works = NUKE_WORK.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        NukeCraterWork nearest = null;
        long nearestDistanceSqr = Long.MAX_VALUE;
        long coalesceDistanceSqr = (long) NUKE_CLUSTER_COALESCE_RADIUS * NUKE_CLUSTER_COALESCE_RADIUS;
        for (NukeCraterWork work : works) {
            long distanceSqr = work.horizontalDistanceSqr(center);
            if (distanceSqr < nearestDistanceSqr) {
                nearest = work;
                nearestDistanceSqr = distanceSqr;
            }

            if (distanceSqr <= coalesceDistanceSqr) {
                work.absorbOverlappingBlast();
                LOGGER.info("NeoTech Endgame merged overlapping nuke crater work at {} in {}.",
                    center.toShortString(), level.dimension().location());
                return;
            }
        }

        if (works.size() >= NUKE_MAX_PARALLEL_CRATER_WORKS && nearest != null) {
            queuePendingNukeCraterWork(level, center);
            return;
        }

        works.add(new NukeCraterWork(center, NUKE_LAND_CRATER_RADIUS, NUKE_FLUID_VAPORIZE_RADIUS));
    }

    /**
     * Same rules as the crater queue; an absorbing fluid job gains weight but keeps its radius.
     */
    private static void queueNukeFluidWork(ServerLevel level, BlockPos center) {
        List<NukeFluidVaporizeWork> works = NUKE_FLUID_WORK.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        long coalesceDistanceSqr = (long) NUKE_CLUSTER_COALESCE_RADIUS * NUKE_CLUSTER_COALESCE_RADIUS;
        for (NukeFluidVaporizeWork work : works) {
            if (work.horizontalDistanceSqr(center) <= coalesceDistanceSqr) {
                work.absorbOverlappingBlast();
                return;
            }
        }

        if (works.size() >= NUKE_MAX_PARALLEL_CRATER_WORKS) {
            queuePendingNukeFluidWork(level, center);
            return;
        }

        works.add(new NukeFluidVaporizeWork(center, NUKE_FLUID_VAPORIZE_RADIUS));
    }

    /**
     * Any floor job within 168 blocks horizontally takes the blast instead: two more passes, up to
     * 32, and 0.18 more heat, up to 2.
     */
    private static void queueNukeCraterFloorWork(ServerLevel level, BlockPos center) {
        List<NukeCraterFloorWork> works = NUKE_CRATER_FLOOR_WORK.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        for (NukeCraterFloorWork work : works) {
            if (work.overlaps(center, NUKE_CRATER_FLOOR_FIRE_RADIUS)) {
                work.absorbOverlappingBlast();
                return;
            }
        }
        works.add(new NukeCraterFloorWork(center, NUKE_CRATER_FLOOR_FIRE_RADIUS, NUKE_CRATER_LAVA_RADIUS,
            NUKE_CRATER_FLOOR_START_TICKS, NUKE_CRATER_FLOOR_PASSES));
    }

    /**
     * A new blast within 360 blocks of an existing thermal job is dropped, and that job is left
     * unchanged.
     */
    private static void queueNukeThermalWork(ServerLevel level, BlockPos center) {
        List<NukeThermalSurfaceWork> works = NUKE_THERMAL_WORK.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        for (NukeThermalSurfaceWork work : works) {
            if (work.overlaps(center, NUKE_THERMAL_DAMAGE_RADIUS)) {
                return;
            }
        }
        works.add(new NukeThermalSurfaceWork(center, NUKE_THERMAL_DAMAGE_RADIUS));
    }

    /**
     * A new blast within 340 blocks of an existing shockwave job is dropped, and that job is left
     * unchanged.
     */
    private static void queueNukeShockwaveWork(ServerLevel level, BlockPos center) {
        List<NukeShockwaveWork> works = NUKE_SHOCKWAVE_WORK.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        for (NukeShockwaveWork work : works) {
            if (work.overlaps(center, NUKE_SHOCKWAVE_TREE_RADIUS)) {
                return;
            }
        }
        works.add(new NukeShockwaveWork(center, NUKE_SHOCKWAVE_TREE_RADIUS));
    }

    private static void shockEntities(ServerLevel level, Vec3 center, int radius, float maxDamage) {
        shockEntities(level, center, radius, maxDamage, 2.5D, 7.0D);
    }

    private static void shockEntities(ServerLevel level, Vec3 center, int radius, float maxDamage, double basePush, double falloffPush) {
        shockEntities(level, center, radius, maxDamage, basePush, falloffPush, false);
    }

    /**
     * Gathers entities in the cube and keeps those inside the sphere. A nuke shock takes only
     * living entities and marks each UUID for isNukeShockDamage during its hurt call; the plain
     * version hits every entity, items included. Damage is maxDamage × falloff + 8, so even the
     * rim takes 8, and each target is pushed away by basePush + falloffPush × falloff with an
     * upward part of at least 0.6.
     */
    private static void shockEntities(ServerLevel level, Vec3 center, int radius, float maxDamage, double basePush, double falloffPush,
                                      boolean nukeShock) {
        AABB area = new AABB(center, center).inflate(radius);
        List<? extends Entity> targets = nukeShock
            ? level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)
            : level.getEntities((Entity) null, area, Entity::isAlive);
        double radiusSqr = (double) radius * radius;
        for (Entity entity : targets) {
            double distanceSqr = entity.position().distanceToSqr(center);
            if (distanceSqr > radiusSqr) {
                continue;
            }

            double distance = Math.sqrt(distanceSqr);
            double falloff = 1.0D - (distance / radius);
            if (nukeShock) {
                NUKE_SHOCKING_ENTITIES.add(entity.getUUID());
            }
            try {
                entity.hurt(level.damageSources().explosion(null), (float) (maxDamage * falloff + 8.0D));
            } finally {
                if (nukeShock) {
                    NUKE_SHOCKING_ENTITIES.remove(entity.getUUID());
                }
            }
            // An entity exactly at the centre gets a zero direction, so only the upward push of
            // 0.8 applies.
            Vec3 push = entity.position().subtract(center).normalize().scale(basePush + falloff * falloffPush);
            entity.push(push.x, Math.max(0.6D, push.y + 0.8D), push.z);
        }
    }

    /**
     * Non-player living entities inside the sphere take explosion damage of at least 1000 or 20 ×
     * max health, then a generic kill of Float.MAX_VALUE if still alive, and are discarded if even
     * that leaves them alive; the UUID stays marked throughout.
     */
    private static void killNearbyMobs(ServerLevel level, Vec3 center, int radius) {
        AABB area = new AABB(center, center).inflate(radius);
        double radiusSqr = (double) radius * radius;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area,
            living -> !(living instanceof Player) && living.isAlive())) {
            if (entity.position().distanceToSqr(center) > radiusSqr) {
                continue;
            }

            NUKE_SHOCKING_ENTITIES.add(entity.getUUID());
            try {
                entity.hurt(level.damageSources().explosion(null), Math.max(1000.0F, entity.getMaxHealth() * 20.0F));
                if (entity.isAlive()) {
                    entity.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
                }
                if (entity.isAlive()) {
                    entity.discard();
                }
            } finally {
                NUKE_SHOCKING_ENTITIES.remove(entity.getUUID());
            }
        }
    }

    /**
     * Spawns PrimedMiExplosiveEntity at the block's bottom centre with the state captured before
     * the block became air and the full fuse length.
     */
    private static void spawnPrimedVisual(ServerLevel level, BlockPos pos, BlockState state, int fuseTicks) {
        PrimedMiExplosiveEntity entity = new PrimedMiExplosiveEntity(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, state, fuseTicks);
        level.addFreshEntity(entity);
    }

    /**
     * Only items in the INDUSTRIAL_TNT namespace are examined; their path goes through
     * BlastKind.forText, so any item there whose path holds industrial_tnt, itnt or nuke gets a
     * warning line.
     */
    static void addTooltip(ItemTooltipEvent event) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        if (id == null || !INDUSTRIAL_TNT.getNamespace().equals(id.getNamespace())) {
            return;
        }

        BlastKind kind = BlastKind.forText(id.getPath());
        if (kind == BlastKind.INDUSTRIAL_TNT) {
            event.getToolTip().add(Component.translatable("tooltip.neotechendgame.mi_industrial_tnt.warning")
                .withStyle(ChatFormatting.RED));
        } else if (kind == BlastKind.NUKE) {
            event.getToolTip().add(Component.translatable("tooltip.neotechendgame.mi_nuke.warning")
                .withStyle(ChatFormatting.DARK_RED));
        }
    }

    private static boolean isIgniter(ItemStack stack) {
        return stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE);
    }

    /**
     * Creative players keep the item. Flint and steel loses one durability, with the break event
     * sent for the hand holding this exact stack; a fire charge is shrunk by one.
     */
    private static void consumeIgniter(Player player, ItemStack stack) {
        if (player.getAbilities().instabuild) {
            return;
        }

        if (stack.is(Items.FLINT_AND_STEEL)) {
            stack.hurtAndBreak(1, player, brokenPlayer -> brokenPlayer.broadcastBreakEvent(
                player.getOffhandItem() == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
        } else if (stack.is(Items.FIRE_CHARGE)) {
            stack.shrink(1);
        }
    }

    private static boolean isNukeMutating(ServerLevel level) {
        return NUKE_MUTATING_DIMENSIONS.contains(level.dimension());
    }

    /**
     * forState tries the block id, then the block's item id, then the block's description id; only
     * blocks in the INDUSTRIAL_TNT namespace are considered at all.
     */
    private enum BlastKind {
        INDUSTRIAL_TNT,
        NUKE;

        private static BlastKind forState(BlockState state) {
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            BlastKind blockKind = forId(blockId);
            if (blockKind != null) {
                return blockKind;
            }

            if (blockId != null && MIExplosiveRetune.INDUSTRIAL_TNT.getNamespace().equals(blockId.getNamespace())) {
                BlastKind itemKind = forId(BuiltInRegistries.ITEM.getKey(state.getBlock().asItem()));
                if (itemKind != null) {
                    return itemKind;
                }
                return forText(state.getBlock().getDescriptionId());
            }

            return null;
        }

        private static BlastKind forId(ResourceLocation id) {
            if (id == null || !MIExplosiveRetune.INDUSTRIAL_TNT.getNamespace().equals(id.getNamespace())) {
                return null;
            }
            return forText(id.getPath());
        }

        /**
         * Substring match with industrial TNT tested first, so text holding both markers counts as
         * industrial TNT; null or unmatched text gives null.
         */
        private static BlastKind forText(String text) {
            if (text == null) {
                return null;
            }
            if (text.contains("industrial_tnt") || text.contains("itnt")) {
                return INDUSTRIAL_TNT;
            }
            if (text.contains("nuke")) {
                return NUKE;
            }
            return null;
        }

        private String logName() {
            return this == NUKE ? "nuke" : "industrial_tnt";
        }
    }

    /**
     * Fuse state for one primed spot; initialFuse is kept so the armed-nuke glow can compute its
     * progress.
     */
    private static final class ScheduledBlast {
        private final BlockPos pos;
        private final BlastKind kind;
        private final int initialFuse;
        private int fuse;

        private ScheduledBlast(BlockPos pos, BlastKind kind, int fuse) {
            this.pos = pos;
            this.kind = kind;
            // At least 1, so a zero or negative length still detonates on the first tick.
            this.initialFuse = Math.max(1, fuse);
            this.fuse = this.initialFuse;
        }

        private BlockPos pos() {
            return pos;
        }

        private BlastKind kind() {
            return kind;
        }

        private int fuse() {
            return fuse;
        }

        private int initialFuse() {
            return initialFuse;
        }

        /**
         * Returns true on the call that brings the fuse to zero; a 60-tick fuse detonates on the
         * sixtieth call.
         */
        private boolean tick() {
            fuse--;
            return fuse <= 0;
        }
    }

    /**
     * Server-side cloud: each tick spawns particle layers and scorches blocks inside the rising
     * fireball, and returns true once its age passes 6000.
     */
    private static final class NukeCloudEffect {
        private final Vec3 center;
        private int age = -NUKE_CLOUD_DELAY_TICKS;

        private NukeCloudEffect(Vec3 center) {
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            age++;
            if (age < 0) {
                return false;
            }
            if (age > NUKE_CLOUD_TICKS) {
                return true;
            }

            // Particles are spawned every tick for the first 900 ticks, every second tick until
            // 3600 and every fifth tick after.
            int interval = age < NUKE_FIREBALL_TICKS ? 1 : age < 3600 ? 2 : 5;
            if (age % interval != 0) {
                return false;
            }

            // At age 3000: progress 0.5, rise 1 − 0.5^1.35 ≈ 0.61, cap spread √0.5 ≈ 0.71, and
            // density 0.5^1.18 ≈ 0.44, never below 0.055.
            double progress = age / (double) NUKE_CLOUD_TICKS;
            double rise = 1.0D - Math.pow(1.0D - progress, 1.35D);
            double stemSpread = Math.pow(progress, 1.28D);
            double capSpread = Math.pow(progress, 0.50D);
            double fade = 1.0D - progress;
            double earlyDensity = age < NUKE_FIREBALL_TICKS ? 1.55D : 1.0D;
            double density = Math.max(0.055D, Math.pow(fade, 1.18D) * earlyDensity);
            double plumeRamp = cloudSmoothstep(NUKE_PLUME_START_TICKS, NUKE_PLUME_FULL_TICKS, age);
            double capRamp = cloudSmoothstep(NUKE_CAP_START_TICKS, NUKE_CAP_FULL_TICKS, age);

            spawnHotCore(level);
            damageRisingFireballBlocks(level);
            if (plumeRamp > 0.02D) {
                spawnRisingStem(level, rise, stemSpread, density, plumeRamp);
            }
            if (capRamp > 0.02D) {
                spawnMushroomCap(level, rise, capSpread, density, capRamp);
            }
            spawnShockRing(level);
            if (age >= NUKE_WISPS_START_TICKS) {
                spawnCondensationWisps(level, rise, capSpread, density);
            }
            spawnAshfall(level, capSpread, density);
            return false;
        }

        /**
         * Only during the first 900 ticks. The fireball blooms quickly and fades: at age 450
         * (progress 0.5) bloom is about 0.89 and the radius about 1.9 + 37.5 + 6 ≈ 45 blocks.
         * Flames stop at progress 0.58, end rods at 0.72, and smoke starts above 0.58.
         */
        private void spawnHotCore(ServerLevel level) {
            if (age >= NUKE_FIREBALL_TICKS) {
                return;
            }

            double fireballProgress = age / (double) NUKE_FIREBALL_TICKS;
            double bloom = Math.pow(Math.min(1.0D, fireballProgress * 1.85D), 1.45D);
            double fade = Math.pow(Math.max(0.0D, 1.0D - fireballProgress), 1.28D);
            double ignitionPunch = fireballProgress < 0.09D ? 1.0D : Math.max(0.0D, 1.0D - (fireballProgress - 0.09D) / 0.91D);
            double intensity = Math.min(1.0D, (0.92D - bloom * 0.34D + ignitionPunch * 0.18D) * fade);
            double fireballRadius = 1.9D + bloom * 42.0D + fireballProgress * 12.0D;
            double y = center.y + 3.2D + bloom * 15.0D + fireballProgress * 12.0D;
            int glow = Math.max(8, (int) Math.round(118.0D * intensity));

            spawnFireballShell(level, y, fireballRadius, intensity);
            sendLongDistanceParticles(level, ParticleTypes.GLOW, center.x, y, center.z, glow,
                fireballRadius, fireballRadius * 0.72D, fireballRadius, 0.18D + bloom * 0.16D);

            if (fireballProgress < 0.58D) {
                sendLongDistanceParticles(level, ParticleTypes.FLAME, center.x, y, center.z, Math.max(5, glow / 4),
                    fireballRadius * 0.54D, fireballRadius * 0.36D, fireballRadius * 0.54D, 0.20D);
            }
            if (age % 3 == 0 && fireballProgress < 0.72D) {
                sendLongDistanceParticles(level, ParticleTypes.END_ROD, center.x, y + 1.5D, center.z, Math.max(6, glow / 5),
                    fireballRadius * 0.85D, fireballRadius * 0.65D, fireballRadius * 0.85D, 0.28D);
            }

            if (fireballProgress > 0.58D && age % 3 == 0) {
                double smokeBirth = cloudSmoothstep(0.58D, 0.94D, fireballProgress);
                sendLongDistanceParticles(level, ParticleTypes.LARGE_SMOKE, center.x, y + fireballRadius * 0.58D, center.z,
                    Math.max(4, (int) Math.round(26.0D * smokeBirth * (1.0D - fade * 0.42D))),
                    fireballRadius * (0.72D + smokeBirth * 0.26D), fireballRadius * 0.22D,
                    fireballRadius * (0.72D + smokeBirth * 0.26D), 0.055D + fireballProgress * 0.05D);
            }
        }

        /**
         * Scorches blocks inside the rising fireball during its first 2400 ticks: every 8 ticks
         * before 700, every 14 before 1800 and every 24 after. At age 0 the sphere has radius 19.3
         * just above the centre with 630 attempts; at 2400 it has radius 68, 108 blocks up, with
         * 1312 attempts.
         */
        private void damageRisingFireballBlocks(ServerLevel level) {
            if (age < 0 || age > NUKE_FIREBALL_RENDER_TICKS) {
                return;
            }

            int blockInterval = age < 700 ? 8 : age < 1800 ? 14 : 24;
            if (age % blockInterval != 0) {
                return;
            }

            double fireballProgress = Math.min(1.0D, Math.max(0.0D, age / (double) NUKE_FIREBALL_RENDER_TICKS));
            double bloom = Math.pow(cloudSmoothstep(0.02D, 0.58D, fireballProgress), 0.58D);
            double rise = cloudSmoothstep(0.04D, 0.88D, fireballProgress);
            double y = center.y + 4.0D + rise * 104.0D;
            double radius = 10.0D + 58.0D * (0.16D + bloom * 0.66D + rise * 0.18D);
            int attempts = 360 + (int) Math.round(radius * 14.0D);
            scorchFireballBlocks(level, new Vec3(center.x, y, center.z), radius, attempts, 0.22D);
        }

        /**
         * Even ticks only. A uniform height u in [−1, 1] with a random angle spreads points evenly
         * over a sphere, flattened to 0.72 vertically; one point in three is an end rod.
         */
        private void spawnFireballShell(ServerLevel level, double y, double radius, double intensity) {
            if (age % 2 != 0 || intensity <= 0.04D) {
                return;
            }

            int points = Math.max(8, (int) Math.round(22.0D * intensity));
            for (int i = 0; i < points; i++) {
                double u = level.random.nextDouble() * 2.0D - 1.0D;
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - u * u));
                double shellRadius = radius * (0.72D + level.random.nextDouble() * 0.28D);
                double x = center.x + Math.cos(angle) * ring * shellRadius;
                double z = center.z + Math.sin(angle) * ring * shellRadius;
                double py = y + u * shellRadius * 0.72D;
                ParticleOptions particle = i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.GLOW;
                sendLongDistanceParticles(level, particle, x, py, z, 1,
                    0.18D, 0.18D, 0.18D, 0.05D + intensity * 0.10D);
            }
        }

        /**
         * The 0.78 power pushes particles toward the top; the stem widens with height and narrows
         * again above 70 percent of it, and any particle landing inside the protected fireball is
         * skipped.
         */
        private void spawnRisingStem(ServerLevel level, double rise, double spread, double density, double plumeRamp) {
            double height = 10.0D + rise * 310.0D;
            double radius = 1.8D + rise * 3.2D + spread * 17.0D;
            int count = Math.max(8, (int) Math.round(48.0D * density * plumeRamp));
            for (int i = 0; i < count; i++) {
                double vertical = Math.pow(level.random.nextDouble(), 0.78D);
                double y = center.y + 1.0D + vertical * height;
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double neck = vertical > 0.70D ? 1.0D - (vertical - 0.70D) * 1.05D : 1.0D;
                double plumeRadius = radius * (0.08D + Math.pow(vertical, 1.52D) * (0.38D + spread * 0.58D))
                    * Math.max(0.58D, neck);
                double ring = plumeRadius * Math.sqrt(level.random.nextDouble());
                double x = center.x + Math.cos(angle) * ring + level.random.nextGaussian() * (0.65D + spread * 1.8D);
                double z = center.z + Math.sin(angle) * ring + level.random.nextGaussian() * (0.65D + spread * 1.8D);
                if (isInsideProtectedFireball(x, y, z, 0.80D)) {
                    continue;
                }

                double speed = 0.018D + vertical * 0.046D;
                ParticleOptions smoke = vertical > 0.45D ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE : ParticleTypes.LARGE_SMOKE;
                int packetCount = Math.max(1, (int) Math.round((age < NUKE_FIREBALL_TICKS ? 3.0D : 2.0D) * plumeRamp));
                sendLongDistanceParticles(level, smoke, x, y, z, packetCount,
                    0.60D, 1.8D + vertical * 2.4D, 0.60D, speed);
            }
        }

        /**
         * Cap height and width grow with two age-based ramps and with the overall spread; 82
         * percent of the body particles go to the rim band and the rest fill the disc, while rim
         * packets follow a five-lobed ripple that turns with age.
         */
        private void spawnMushroomCap(ServerLevel level, double rise, double spread, double density, double capFormation) {
            if (capFormation <= 0.02D) {
                return;
            }

            double earlySpread = Math.pow(cloudSmoothstep(680.0D, 1860.0D, age), 0.46D);
            double capLift = cloudSmoothstep(560.0D, 1700.0D, age);
            double capY = center.y + 56.0D + capLift * 46.0D + rise * 205.0D;
            double capRadius = 20.0D + capFormation * 58.0D + earlySpread * 102.0D + spread * 150.0D;
            double capThickness = 6.0D + capFormation * 14.0D + earlySpread * 22.0D + spread * 38.0D;
            int crownCount = Math.max(28, (int) Math.round(70.0D * density * capFormation));

            sendLongDistanceParticles(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, center.x, capY, center.z,
                crownCount, capRadius * 0.70D, capThickness * 0.10D, capRadius * 0.70D, 0.010D + earlySpread * 0.026D);
            sendLongDistanceParticles(level, ParticleTypes.LARGE_SMOKE, center.x, capY - capThickness * 0.42D, center.z,
                Math.max(18, crownCount / 2), capRadius * 0.48D, capThickness * 0.08D, capRadius * 0.48D, 0.008D);

            int rimPackets = age < 1440 ? 14 : 10;
            int rimCount = Math.max(2, (int) Math.round(3.0D * density));
            for (int i = 0; i < rimPackets; i++) {
                double angle = Math.PI * 2.0D * i / rimPackets + level.random.nextDouble() * 0.10D;
                double lobe = 1.0D + Math.sin(angle * 5.0D + age * 0.04D) * 0.10D + level.random.nextGaussian() * 0.035D;
                double radial = capRadius * (0.78D + level.random.nextDouble() * 0.28D) * lobe;
                double x = center.x + Math.cos(angle) * radial;
                double z = center.z + Math.sin(angle) * radial;
                double y = capY - capThickness * 0.10D + level.random.nextGaussian() * capThickness * 0.18D;
                sendLongDistanceParticles(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, x, y, z, rimCount,
                    5.5D + spread * 4.0D, 0.55D + spread * 0.35D, 5.5D + spread * 4.0D, 0.040D + earlySpread * 0.055D);
                if (i % 3 == 0) {
                    sendLongDistanceParticles(level, ParticleTypes.LARGE_SMOKE, x * 0.84D + center.x * 0.16D,
                        capY - capThickness * 0.55D, z * 0.84D + center.z * 0.16D, Math.max(3, rimCount / 2),
                        4.0D, 0.35D, 4.0D, 0.028D);
                }
            }

            int count = Math.max(18, (int) Math.round(42.0D * density * capFormation));
            for (int i = 0; i < count; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                boolean rim = level.random.nextDouble() < 0.82D;
                double radial = capRadius * (rim
                    ? 0.72D + level.random.nextDouble() * (0.34D + spread * 0.26D)
                    : Math.sqrt(level.random.nextDouble()) * 0.62D);
                double billow = Math.sin(radial / capRadius * Math.PI);
                double rimRipple = Math.sin(angle * 5.0D + age * 0.035D) * capThickness * 0.18D;
                double x = center.x + Math.cos(angle) * radial + level.random.nextGaussian() * (0.8D + spread * 4.2D);
                double y = capY + level.random.nextGaussian() * capThickness * (rim ? 0.24D : 0.55D)
                    + billow * capThickness * 0.42D + rimRipple - (rim ? capThickness * 0.36D : 0.0D);
                double z = center.z + Math.sin(angle) * radial + level.random.nextGaussian() * (0.8D + spread * 4.2D);
                if (isInsideProtectedFireball(x, y, z, 0.48D)) {
                    continue;
                }

                double outwardSpeed = 0.022D + earlySpread * 0.062D + spread * 0.062D;
                ParticleOptions smoke = age < NUKE_FIREBALL_TICKS ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE;
                sendLongDistanceParticles(level, smoke, x, y, z, 2, 2.4D + spread * 2.4D,
                    0.24D + spread * 0.30D, 2.4D + spread * 2.4D, outwardSpeed);
            }

            if (age < 2160 && age % 2 == 0) {
                sendLongDistanceParticles(level, ParticleTypes.LARGE_SMOKE, center.x, capY - capThickness * 0.48D, center.z,
                    Math.max(18, (int) Math.round(62.0D * density * capFormation)), capRadius * 0.14D, capThickness * 0.24D,
                    capRadius * 0.14D, 0.038D);
            }
        }

        // Keeps early smoke out of the fireball volume so the glowing core stays visible.
        private boolean isInsideProtectedFireball(double x, double y, double z, double looseness) {
            // Protection fades from full at age 520 to none at 1100, after which nothing is
            // skipped.
            double dominance = 1.0D - cloudSmoothstep(520.0D, 1100.0D, age);
            if (dominance <= 0.0D) {
                return false;
            }

            double fireballProgress = Math.min(1.0D, Math.max(0.0D, age / (double) NUKE_FIREBALL_RENDER_TICKS));
            double bloom = Math.pow(cloudSmoothstep(0.02D, 0.58D, fireballProgress), 0.58D);
            double rise = cloudSmoothstep(0.04D, 0.82D, fireballProgress);
            double fireballY = center.y + 4.0D + rise * 96.0D;
            double fireballRadius = 8.0D + 58.0D * (0.18D + bloom * 0.72D + rise * 0.10D);
            double dx = x - center.x;
            double dy = (y - fireballY) * 0.82D;
            double dz = z - center.z;
            double shapedDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            return shapedDistance < fireballRadius * (0.76D + looseness * 0.34D) * dominance;
        }

        /**
         * Clamped cubic smoothstep: halfway between the edges gives 0.5, and values beyond either
         * edge give 0 or 1.
         */
        private double cloudSmoothstep(double edge0, double edge1, double value) {
            double x = Math.max(0.0D, Math.min(1.0D, (value - edge0) / (edge1 - edge0)));
            return x * x * (3.0D - 2.0D * x);
        }

        /**
         * First 54 ticks only: the ring grows from 18 blocks toward 18 + 340, following the
         * terrain height but never below one block above the centre.
         */
        private void spawnShockRing(ServerLevel level) {
            if (age >= NUKE_SHOCKWAVE_VISUAL_TICKS) {
                return;
            }

            double progress = age / (double) NUKE_SHOCKWAVE_VISUAL_TICKS;
            double ringRadius = 18.0D + progress * NUKE_SHOCKWAVE_TREE_RADIUS;
            int count = Math.max(28, (int) Math.round(116.0D * (1.0D - progress * 0.45D)));
            for (int i = 0; i < count; i++) {
                double angle = Math.PI * 2.0D * i / count + level.random.nextDouble() * 0.13D;
                double x = center.x + Math.cos(angle) * (ringRadius + level.random.nextGaussian() * 3.5D);
                double z = center.z + Math.sin(angle) * (ringRadius + level.random.nextGaussian() * 3.5D);
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
                double y = Math.max(center.y + 1.0D, surfaceY + 0.8D + level.random.nextDouble() * 6.0D);
                sendLongDistanceParticles(level, ParticleTypes.CLOUD, x, y, z, 3, 1.8D, 0.45D, 1.8D, 0.08D + progress * 0.04D);
                if (i % 3 == 0) {
                    sendLongDistanceParticles(level, ParticleTypes.DUST_PLUME, x, y - 0.5D, z, 1, 1.2D, 0.22D, 1.2D, 0.055D);
                }
            }
        }

        /**
         * Wisps sit on a ring from 0.85 to 1.4 times a radius of 46 + 322 × spread, around the cap
         * height.
         */
        private void spawnCondensationWisps(ServerLevel level, double rise, double spread, double density) {
            if (age < 80 || age % 4 != 0) {
                return;
            }

            double capY = center.y + 36.0D + rise * 296.0D;
            double capRadius = 46.0D + spread * 322.0D;
            int count = Math.max(8, (int) Math.round(76.0D * density));
            for (int i = 0; i < count; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double radial = capRadius * (0.85D + level.random.nextDouble() * 0.55D);
                double x = center.x + Math.cos(angle) * radial;
                double z = center.z + Math.sin(angle) * radial;
                double y = capY + level.random.nextGaussian() * 12.0D;
                sendLongDistanceParticles(level, ParticleTypes.CLOUD, x, y, z, 2, 2.0D, 0.55D, 2.0D, 0.035D);
            }
        }

        /**
         * Starts at age 1200, ramps over 4800 ticks and spreads from 120 to 820 blocks; the sine
         * term peaks midway while the linear term keeps some ash at the end.
         */
        private void spawnAshfall(ServerLevel level, double spread, double density) {
            if (age < NUKE_ASHFALL_START_TICKS || age % 2 != 0) {
                return;
            }

            double ashProgress = Math.min(1.0D, (age - NUKE_ASHFALL_START_TICKS) / 4800.0D);
            double ashDensity = Math.max(0.10D, Math.sin(ashProgress * Math.PI) * 0.78D + ashProgress * 0.22D);
            ashDensity *= Math.max(0.35D, density * 2.0D);
            double radius = 120.0D + ashProgress * NUKE_ASHFALL_RADIUS;
            double sourceY = center.y + 118.0D + spread * 245.0D;
            int count = Math.max(12, (int) Math.round(92.0D * ashDensity));
            for (int i = 0; i < count; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double radial = Math.sqrt(level.random.nextDouble()) * radius;
                double x = center.x + Math.cos(angle) * radial;
                double z = center.z + Math.sin(angle) * radial;
                double y = sourceY + level.random.nextDouble() * 95.0D;
                ParticleOptions ash = level.random.nextBoolean() ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH;
                sendLongDistanceParticles(level, ash, x, y, z, 2, 2.8D, 22.0D, 2.8D, 0.025D);
                if (i % 6 == 0) {
                    sendLongDistanceParticles(level, ParticleTypes.DUST_PLUME, x, center.y + 1.0D + level.random.nextDouble() * 13.0D,
                        z, 1, 2.0D, 0.45D, 2.0D, 0.030D);
                }
            }
        }
    }

    /**
     * Sweeps columns ring by ring out to its radius, removing tree blocks in a vertical window
     * around the surface; shell, x and z are the cursor that lets the sweep resume on the next
     * tick.
     */
    private static final class NukeShockwaveWork {
        private final BlockPos center;
        private final int radius;
        private final int radiusSqr;
        private int shell = 0;
        private int x = 0;
        private int z = 0;

        private NukeShockwaveWork(BlockPos center, int radius) {
            this.center = center;
            this.radius = radius;
            this.radiusSqr = radius * radius;
        }

        private int tick(ServerLevel level, int maxColumns, long deadline) {
            int processedColumns = 0;
            while (!isComplete() && processedColumns < maxColumns && System.nanoTime() < deadline) {
                // advance walks the whole square of each shell, so only its border columns inside
                // the circle are processed; each column is handled once, but interior positions
                // still cost a step.
                if (isCandidateColumn()) {
                    processColumn(level);
                    processedColumns++;
                }

                advance();
            }
            return processedColumns;
        }

        private boolean isComplete() {
            return shell > radius;
        }

        private boolean overlaps(BlockPos pos, int overlapRadius) {
            long dx = (long) center.getX() - pos.getX();
            long dz = (long) center.getZ() - pos.getZ();
            return dx * dx + dz * dz <= (long) overlapRadius * overlapRadius;
        }

        private boolean isCandidateColumn() {
            if (Math.max(Math.abs(x), Math.abs(z)) != shell) {
                return false;
            }
            return x * x + z * z <= radiusSqr;
        }

        private void processColumn(ServerLevel level) {
            double horizontalSqr = x * (double) x + z * (double) z;
            double horizontalDistance = Math.sqrt(horizontalSqr);
            // Two noise octaves roughen the edge: the effective radius is 0.94 ± 0.075 times the
            // radius, so for 340 it lies between about 294 and 345.
            double noise = smoothNoise2D(center, x, z, 0.026D) * 0.62D + smoothNoise2D(center, x + 17.0D, z - 11.0D, 0.071D) * 0.38D;
            double effectiveRadius = radius * (0.94D + noise * 0.075D);
            if (horizontalDistance > effectiveRadius) {
                return;
            }

            int worldX = center.getX() + x;
            int worldZ = center.getZ() + z;
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
            // Window from the higher of 26 below the centre and 14 below the surface, up to the
            // higher of 54 above the surface and 46 above the centre.
            int minY = Math.max(level.getMinBuildHeight(), Math.max(center.getY() - 26, surfaceY - 14));
            int maxY = Math.min(level.getMaxBuildHeight() - 1, Math.max(surfaceY + 54, center.getY() + 46));
            double falloff = Math.max(0.0D, 1.0D - horizontalDistance / radius);
            // Inside 70 percent of the radius every tree block breaks; beyond that the chance
            // falls toward 0.58, capped at 0.96.
            double breakChance = horizontalDistance < radius * 0.70D
                ? 1.0D
                : Math.min(0.96D, 0.58D + falloff * 0.36D + Math.max(0.0D, noise) * 0.12D);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            for (int y = maxY; y >= minY; y--) {
                pos.set(worldX, y, worldZ);
                BlockState state = level.getBlockState(pos);
                if (!isShockwaveTreeBlock(state) || state.getDestroySpeed(level, pos) < 0.0F) {
                    continue;
                }

                if (level.random.nextDouble() > breakChance) {
                    continue;
                }

                level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                // Only burnable logs can ignite, at 1.8 percent each.
                if (state.is(BlockTags.LOGS_THAT_BURN) && level.random.nextFloat() < 0.018F) {
                    tryPlaceFire(level, pos);
                }
            }
        }

        // Walks square rings outward from the center, one column at a time.
        private void advance() {
            if (shell == 0) {
                shell = 1;
                x = -1;
                z = -1;
                return;
            }

            // Trace: (0, 0) moves to shell 1 at (−1, −1), steps z up to 1, then x, ending at (1,
            // 1), then opens shell 2 at (−2, −2); past the last shell only shell grows, which
            // completes the work.
            z++;
            if (z <= shell) {
                return;
            }

            z = -shell;
            x++;
            if (x <= shell) {
                return;
            }

            shell++;
            if (shell <= radius) {
                x = -shell;
                z = -shell;
            }
        }
    }

    /**
     * Same ring sweep as the shockwave, limited to a sphere: each column is scanned only where it
     * lies within the noisy blast radius and from 18 below to 20 above the surface.
     */
    private static final class NukeThermalSurfaceWork {
        private final BlockPos center;
        private final int radius;
        private final int radiusSqr;
        private int shell = 0;
        private int x = 0;
        private int z = 0;

        private NukeThermalSurfaceWork(BlockPos center, int radius) {
            this.center = center;
            this.radius = radius;
            this.radiusSqr = radius * radius;
        }

        private int tick(ServerLevel level, int maxColumns, long deadline) {
            int processedColumns = 0;
            while (!isComplete() && processedColumns < maxColumns && System.nanoTime() < deadline) {
                if (isCandidateColumn()) {
                    processColumn(level);
                    processedColumns++;
                }

                advance();
            }
            return processedColumns;
        }

        private boolean isComplete() {
            return shell > radius;
        }

        private boolean overlaps(BlockPos pos, int overlapRadius) {
            long dx = (long) center.getX() - pos.getX();
            long dz = (long) center.getZ() - pos.getZ();
            return dx * dx + dz * dz <= (long) overlapRadius * overlapRadius;
        }

        private boolean isCandidateColumn() {
            if (Math.max(Math.abs(x), Math.abs(z)) != shell) {
                return false;
            }
            return x * x + z * z <= radiusSqr;
        }

        private void processColumn(ServerLevel level) {
            double horizontalSqr = x * (double) x + z * (double) z;
            double horizontalDistance = Math.sqrt(horizontalSqr);
            double noise = smoothNoise2D(center, x + 29.0D, z - 31.0D, 0.018D) * 0.72D + smoothNoise2D(center, x - 7.0D, z + 23.0D, 0.055D) * 0.28D;
            double effectiveRadius = radius * (0.93D + noise * 0.10D);
            if (horizontalDistance > effectiveRadius) {
                return;
            }

            // Half-height of the sphere at this column: the full effective radius at the centre,
            // zero at the rim.
            int verticalReach = (int) Math.floor(Math.sqrt(Math.max(0.0D, effectiveRadius * effectiveRadius - horizontalSqr)));
            int worldX = center.getX() + x;
            int worldZ = center.getZ() + z;
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
            int minY = Math.max(level.getMinBuildHeight(), Math.max(center.getY() - verticalReach, surfaceY - 18));
            int maxY = Math.min(level.getMaxBuildHeight() - 1, Math.min(center.getY() + verticalReach, surfaceY + 20));
            // Empty when the surface lies too far above or below the centre for this column.
            if (minY > maxY) {
                return;
            }

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int y = maxY; y >= minY; y--) {
                pos.set(worldX, y, worldZ);
                BlockState state = level.getBlockState(pos);
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
                    continue;
                }

                double dy = y - center.getY();
                double distance = Math.sqrt(horizontalSqr + dy * dy);
                if (distance > effectiveRadius) {
                    continue;
                }

                // Snow and ice melt with chance 0.40 + 0.60 × heat, plants burn off with 0.16 +
                // 0.76 × heat, and green ground turns to dirt with 0.05 + 0.32 × heat.
                double heat = Math.max(0.0D, 1.0D - distance / effectiveRadius);
                if (isThermalSnowOrIce(state)) {
                    if (level.random.nextDouble() < 0.40D + heat * 0.60D) {
                        meltSnowOrIce(level, pos, state);
                    }
                } else if (isThermalPlantBlock(state)) {
                    if (level.random.nextDouble() < 0.16D + heat * 0.76D) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                    }
                } else if (isGreenGround(state) && level.random.nextDouble() < 0.05D + heat * 0.32D) {
                    level.setBlock(pos, Blocks.DIRT.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                }
            }
        }

        /**
         * Replaces the block with air; no water is left behind.
         */
        private void meltSnowOrIce(ServerLevel level, BlockPos pos, BlockState state) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
        }

        private void advance() {
            if (shell == 0) {
                shell = 1;
                x = -1;
                z = -1;
                return;
            }

            z++;
            if (z <= shell) {
                return;
            }

            z = -shell;
            x++;
            if (x <= shell) {
                return;
            }

            shell++;
            if (shell <= radius) {
                x = -shell;
                z = -shell;
            }
        }
    }

    /**
     * Repeated sweeps over the crater that place lava near the middle and scattered fire farther
     * out, once the floor is deep enough; passes and heat grow when overlapping blasts are
     * absorbed.
     */
    private static final class NukeCraterFloorWork {
        private final BlockPos center;
        private final int fireRadius;
        private final int lavaRadius;
        private final int radiusSqr;
        private int shell = 0;
        private int x = 0;
        private int z = 0;
        private int delayTicks;
        private int passesRemaining;
        private double heatMultiplier = 1.0D;

        private NukeCraterFloorWork(BlockPos center, int fireRadius, int lavaRadius, int startDelayTicks, int passes) {
            this.center = center;
            this.fireRadius = fireRadius;
            this.lavaRadius = lavaRadius;
            this.radiusSqr = fireRadius * fireRadius;
            this.delayTicks = Math.max(0, startDelayTicks);
            this.passesRemaining = Math.max(1, passes);
        }

        private int tick(ServerLevel level, int maxColumns, long deadline) {
            // While waiting, reports one column, so the caller counts the tick as progress and
            // does not break its loop.
            if (delayTicks > 0) {
                delayTicks--;
                return 1;
            }

            int processedColumns = 0;
            while (!isSweepComplete() && processedColumns < maxColumns && System.nanoTime() < deadline) {
                if (isCandidateColumn()) {
                    processColumn(level);
                    processedColumns++;
                }

                advance();
            }

            // After each full sweep except the last, the sweep restarts from the centre after a
            // 160-tick wait.
            if (isSweepComplete() && passesRemaining > 1) {
                passesRemaining--;
                resetSweep(NUKE_CRATER_FLOOR_REPEAT_TICKS);
                return Math.max(1, processedColumns);
            }

            return processedColumns;
        }

        private boolean isComplete() {
            return passesRemaining <= 1 && isSweepComplete();
        }

        private boolean isSweepComplete() {
            return shell > fireRadius;
        }

        private boolean overlaps(BlockPos pos, int overlapRadius) {
            long dx = (long) center.getX() - pos.getX();
            long dz = (long) center.getZ() - pos.getZ();
            return dx * dx + dz * dz <= (long) overlapRadius * overlapRadius;
        }

        /**
         * Each absorbed blast adds two passes, up to 32, and raises heat by 0.18, up to 2, which
         * scales both lava and fire chances.
         */
        private void absorbOverlappingBlast() {
            passesRemaining = Math.min(passesRemaining + 2, 32);
            heatMultiplier = Math.min(2.0D, heatMultiplier + 0.18D);
        }

        private boolean isCandidateColumn() {
            if (Math.max(Math.abs(x), Math.abs(z)) != shell) {
                return false;
            }
            return x * x + z * z <= radiusSqr;
        }

        private void processColumn(ServerLevel level) {
            double horizontalSqr = x * (double) x + z * (double) z;
            double horizontalDistance = Math.sqrt(horizontalSqr);
            double noise = smoothNoise2D(center, x + 13.0D, z - 19.0D, 0.052D) * 0.62D
                + smoothNoise2D(center, x - 41.0D, z + 37.0D, 0.017D) * 0.38D;
            double effectiveFireRadius = fireRadius * (0.92D + noise * 0.12D);
            if (horizontalDistance > effectiveFireRadius) {
                return;
            }

            // Columns whose floor is missing or more than 6 above the centre are left alone, as is
            // any spot whose block above the floor is not air.
            BlockPos floor = findCraterFloor(level, center.getX() + x, center.getZ() + z);
            if (floor == null || floor.getY() > center.getY() + 6) {
                return;
            }

            BlockPos target = floor.above();
            if (level.isOutsideBuildHeight(target) || !level.getBlockState(target).isAir()) {
                return;
            }
            if (!isDeepEnoughForFire(floor, horizontalSqr)) {
                return;
            }

            // Lava appears within a noisy edge of about 24 to 37 blocks, always within 7 blocks of
            // the centre, with chance 0.48 inside 42 percent of the lava radius and a falloff
            // beyond; heat raises the chance up to 0.72.
            double lavaEdge = lavaRadius * (0.90D + noise * 0.18D);
            if (horizontalDistance <= lavaEdge && isDeepEnoughForLava(floor)) {
                double lavaFalloff = 1.0D - horizontalDistance / Math.max(1.0D, lavaEdge);
                double lavaChance = horizontalDistance <= lavaRadius * 0.42D
                    ? 0.48D
                    : 0.08D + Math.pow(lavaFalloff, 1.7D) * 0.28D;
                lavaChance = Math.min(0.72D, lavaChance * heatMultiplier);
                if (horizontalDistance <= 7.0D || level.random.nextDouble() < lavaChance) {
                    level.setBlock(target, Blocks.LAVA.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                    return;
                }
            }

            // Elsewhere fire has chance 0.018 + 0.24 × falloff^1.45, cut to 35 percent within 1.28
            // × 34 ≈ 43.5 blocks, and capped at 0.42 after heat.
            double fireFalloff = 1.0D - horizontalDistance / effectiveFireRadius;
            double fireChance = 0.018D + Math.pow(fireFalloff, 1.45D) * 0.24D;
            if (horizontalDistance < lavaRadius * 1.28D) {
                fireChance *= 0.35D;
            }
            fireChance = Math.min(0.42D, fireChance * heatMultiplier);
            if (level.random.nextDouble() < fireChance) {
                tryPlaceFire(level, target);
            }
        }

        /**
         * Scans down from 8 above the centre to landScanDepth below and keeps the lowest solid
         * block with air above and at least six open blocks over it. Fluids count as empty, so a
         * floor under water never qualifies, since the block above it is not air.
         */
        private BlockPos findCraterFloor(ServerLevel level, int worldX, int worldZ) {
            int maxY = Math.min(level.getMaxBuildHeight() - 2, center.getY() + 8);
            int minY = Math.max(level.getMinBuildHeight(), center.getY() - landScanDepth());
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(worldX, maxY, worldZ);
            BlockPos deepest = null;

            for (int y = maxY; y >= minY; y--) {
                pos.setY(y);
                BlockState state = level.getBlockState(pos);
                if (state.isAir() || isNukeFluidOrIce(state)) {
                    continue;
                }

                BlockPos above = pos.above();
                if (!level.isOutsideBuildHeight(above)
                    && level.getBlockState(above).isAir()
                    && hasOpenCraterAirAbove(level, above)) {
                    deepest = pos.immutable();
                }
            }

            return deepest;
        }

        /**
         * Counts consecutive air blocks upward from start, at most 15.
         */
        private boolean hasOpenCraterAirAbove(ServerLevel level, BlockPos start) {
            BlockPos.MutableBlockPos pos = start.mutable();
            int openBlocks = 0;
            int maxY = Math.min(level.getMaxBuildHeight() - 1, start.getY() + 14);
            for (int y = start.getY(); y <= maxY; y++) {
                pos.setY(y);
                if (!level.getBlockState(pos).isAir()) {
                    break;
                }
                openBlocks++;
            }
            return openBlocks >= 6;
        }

        /**
         * The required depth follows the crater profile: at the centre 108 / √3.25 ≈ 59.9, times
         * 0.42, gives 25 blocks; 100 blocks out it is about 10; the minimum is 8.
         */
        private boolean isDeepEnoughForFire(BlockPos floor, double horizontalSqr) {
            double expectedDepth = Math.sqrt(Math.max(0.0D, NUKE_LAND_CRATER_RADIUS * (double) NUKE_LAND_CRATER_RADIUS - horizontalSqr))
                / Math.sqrt(3.25D);
            int requiredDepth = Math.max(8, (int) Math.round(expectedDepth * 0.42D));
            return floor.getY() <= center.getY() - requiredDepth;
        }

        /**
         * Lava needs the floor at least 70 blocks below the centre: landScanDepth is 105 and two
         * thirds of it is 70.
         */
        private boolean isDeepEnoughForLava(BlockPos floor) {
            int requiredDepth = Math.max(32, landScanDepth() * 2 / 3);
            return floor.getY() <= center.getY() - requiredDepth;
        }

        /**
         * ceil(108 / √1.55) + 18 = 87 + 18 = 105 blocks.
         */
        private int landScanDepth() {
            return (int) Math.ceil(NUKE_LAND_CRATER_RADIUS / Math.sqrt(NUKE_DOWNWARD_CRATER_VERTICAL_SCALE)) + 18;
        }

        private void advance() {
            if (shell == 0) {
                shell = 1;
                x = -1;
                z = -1;
                return;
            }

            z++;
            if (z <= shell) {
                return;
            }

            z = -shell;
            x++;
            if (x <= shell) {
                return;
            }

            shell++;
            if (shell <= fireRadius) {
                x = -shell;
                z = -shell;
            }
        }

        private void resetSweep(int delayTicks) {
            this.delayTicks = Math.max(0, delayTicks);
            shell = 0;
            x = 0;
            z = 0;
        }
    }

    /**
     * Clears fluids, waterlogged blocks, ice and snow from a sphere, visiting cube shells from the
     * centre outward, each shell in a hashed order; the shell fields let the sweep resume across
     * ticks.
     */
    private static final class NukeFluidVaporizeWork {
        private final BlockPos center;
        private final int radius;
        private final int radiusSqr;
        private int absorbedBlasts = 1;
        private int surgeTicks;
        private int shell;
        private int shellStep;
        private int shellSize;
        private int shellOffset;
        private int shellStride;
        private int x;
        private int y;
        private int z;

        private NukeFluidVaporizeWork(BlockPos center, int radius) {
            this.center = center;
            this.radius = radius;
            this.radiusSqr = radius * radius;
            beginShell(0);
        }

        private int tick(ServerLevel level, int maxChangedBlocks, long deadline) {
            int changedBlocks = 0;
            // Only vaporized blocks count against maxChangedBlocks; dry positions cost time only.
            while (!isComplete() && changedBlocks < maxChangedBlocks && System.nanoTime() < deadline) {
                if (!isCandidateOffset()) {
                    advance();
                    continue;
                }

                BlockPos pos = center.offset(x, y, z);
                if (!level.isOutsideBuildHeight(pos)) {
                    BlockState state = level.getBlockState(pos);
                    if (shouldVaporize(pos, state)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
                        changedBlocks++;
                    }
                }
                advance();
            }
            // The surge counts down once per call, that is once per tick the job is reached.
            if (surgeTicks > 0) {
                surgeTicks--;
            }
            return changedBlocks;
        }

        private boolean isComplete() {
            return shell > radius;
        }

        private boolean overlaps(BlockPos pos, int overlapRadius) {
            long dx = (long) center.getX() - pos.getX();
            long dy = (long) center.getY() - pos.getY();
            long dz = (long) center.getZ() - pos.getZ();
            return dx * dx + dy * dy + dz * dz <= (long) overlapRadius * overlapRadius;
        }

        private long horizontalDistanceSqr(BlockPos pos) {
            return MIExplosiveRetune.horizontalDistanceSqr(center, pos);
        }

        /**
         * 1 normally; during a surge after absorbing blasts, 1 + ceil(2√(absorbed − 1)), capped at
         * 8: two blasts give 3, five give 5, ten give 7.
         */
        private int budgetWeight() {
            if (surgeTicks <= 0 || absorbedBlasts <= 1) {
                return 1;
            }

            return Math.min(NUKE_CLUSTER_SURGE_MAX_WEIGHT,
                1 + (int) Math.ceil(Math.sqrt(absorbedBlasts - 1) * 2.0D));
        }

        /**
         * Counts absorbed blasts up to 16 and restarts the 160-tick surge; the vaporize radius
         * stays the same.
         */
        private void absorbOverlappingBlast() {
            absorbedBlasts = Math.min(absorbedBlasts + 1, NUKE_MAX_PARALLEL_CRATER_WORKS);
            surgeTicks = Math.max(surgeTicks, NUKE_CLUSTER_SURGE_TICKS);
        }

        private boolean isCandidateOffset() {
            return x * x + y * y + z * z <= radiusSqr;
        }

        /**
         * The noisy edge scales the radius by 1 ± 0.11, but candidates are already limited to the
         * plain radius, so only negative noise changes which blocks are cleared.
         */
        private boolean shouldVaporize(BlockPos pos, BlockState state) {
            if (state.isAir() || !isNukeFluidOrIce(state)) {
                return false;
            }

            int dx = pos.getX() - center.getX();
            int dy = pos.getY() - center.getY();
            int dz = pos.getZ() - center.getZ();
            double noise = edgeNoise(dx, dy, dz);
            double effectiveRadius = radius * (1.0D + noise * 0.11D);
            return dx * (double) dx + dy * (double) dy + dz * (double) dz <= effectiveRadius * effectiveRadius;
        }

        /**
         * Coarse noise over 8-block cells (offsets shifted by 3) plus per-block noise, weighted
         * 0.62 and 0.38.
         */
        private double edgeNoise(int dx, int dy, int dz) {
            double coarse = hashNoise(dx >> 3, dy >> 3, dz >> 3);
            double fine = hashNoise(dx, dy, dz);
            return coarse * 0.62D + fine * 0.38D;
        }

        /**
         * Hash of the offset and this job's centre: the top 53 bits times 2⁻⁵³ give [0, 1), then
         * doubled and shifted to [−1, 1).
         */
        private double hashNoise(int sampleX, int sampleY, int sampleZ) {
            long hash = 0x9e3779b97f4a7c15L;
            hash ^= sampleX * 0xbf58476d1ce4e5b9L;
            hash ^= sampleY * 0x94d049bb133111ebL;
            hash ^= sampleZ * 0xd6e8feb86659fd93L;
            hash ^= center.getX() * 0x632be59bd9b4e019L;
            hash ^= center.getY() * 0x85157af5L;
            hash ^= center.getZ() * 0x58f38dedL;
            hash ^= hash >>> 33;
            hash *= 0xff51afd7ed558ccdL;
            hash ^= hash >>> 33;
            hash *= 0xc4ceb9fe1a85ec53L;
            hash ^= hash >>> 33;
            return ((hash >>> 11) * (1.0D / 9_007_199_254_740_992.0D)) * 2.0D - 1.0D;
        }

        /**
         * Steps through the current shell; after its last index the next shell begins.
         */
        private void advance() {
            shellStep++;
            if (shellStep < shellSize) {
                setOffsetForStep();
                return;
            }

            beginShell(shell + 1);
        }

        /**
         * Shell 0 is the centre block alone; each later shell gets its own hashed start and
         * stride.
         */
        private void beginShell(int nextShell) {
            shell = nextShell;
            shellStep = 0;
            shellSize = shellSurfaceSize(shell);
            shellOffset = shellTraversalOffset(center, shell, shellSize, 5700357408496167805L);
            shellStride = shellTraversalStride(center, shell, shellSize, 8735381394819202349L);
            setOffsetForStep();
        }

        private void setOffsetForStep() {
            // With a stride coprime to the size every index is visited once: for size 26, start 5
            // and stride 15, the order runs 5, 20, 9, 24, 13 and so on.
            int index = positiveModulo(shellOffset + (long) shellStep * shellStride, shellSize);
            setOffsetFromSurfaceIndex(index);
        }

        // Maps a surface index to a block on the cube shell: the two x faces, then the y faces, then the z faces.
        private void setOffsetFromSurfaceIndex(int index) {
            if (shell == 0) {
                x = 0;
                y = 0;
                z = 0;
                return;
            }

            int width = shell * 2 + 1;
            int innerWidth = shell * 2 - 1;
            int fullFace = width * width;
            int sideFace = innerWidth * width;
            int innerFace = innerWidth * innerWidth;

            if (index < fullFace) {
                x = -shell;
                y = index / width - shell;
                z = index % width - shell;
                return;
            }
            index -= fullFace;

            if (index < fullFace) {
                x = shell;
                y = index / width - shell;
                z = index % width - shell;
                return;
            }
            index -= fullFace;

            if (index < sideFace) {
                x = index / width - shell + 1;
                y = -shell;
                z = index % width - shell;
                return;
            }
            index -= sideFace;

            if (index < sideFace) {
                x = index / width - shell + 1;
                y = shell;
                z = index % width - shell;
                return;
            }
            index -= sideFace;

            if (index < innerFace) {
                x = index / innerWidth - shell + 1;
                y = index % innerWidth - shell + 1;
                z = -shell;
                return;
            }
            index -= innerFace;

            x = index / innerWidth - shell + 1;
            y = index % innerWidth - shell + 1;
            z = shell;
        }
    }

    /**
     * Carves the land crater and clears fluids around one centre, using the same shell walk as the
     * fluid job; the radii can grow while it runs, which moves its end further out.
     */
    private static final class NukeCraterWork {
        private final BlockPos center;
        private int landRadius;
        private int landRadiusSqr;
        private int fluidRadius;
        private int fluidRadiusSqr;
        private int absorbedBlasts = 1;
        private int surgeTicks;
        private int shell;
        private int shellStep;
        private int shellSize;
        private int shellOffset;
        private int shellStride;
        private int x;
        private int y;
        private int z;

        private NukeCraterWork(BlockPos center, int landRadius, int fluidRadius) {
            this.center = center;
            this.landRadius = landRadius;
            this.landRadiusSqr = landRadius * landRadius;
            this.fluidRadius = fluidRadius;
            this.fluidRadiusSqr = fluidRadius * fluidRadius;
            beginShell(0);
        }

        /**
         * Only blocks actually removed or primed count against maxChangedBlocks; candidate offsets
         * must lie within the fluid radius.
         */
        private int tick(ServerLevel level, int maxChangedBlocks, long deadline) {
            int changedBlocks = 0;
            while (!isComplete() && changedBlocks < maxChangedBlocks && System.nanoTime() < deadline) {
                if (!isCandidateOffset()) {
                    advance();
                    continue;
                }

                BlockPos pos = center.offset(x, y, z);
                if (!level.isOutsideBuildHeight(pos)) {
                    BlockState state = level.getBlockState(pos);
                    if (shouldDestroy(level, pos, state) && destroyBlock(level, pos, state)) {
                        changedBlocks++;
                    }
                }
                advance();
            }
            if (surgeTicks > 0) {
                surgeTicks--;
            }
            return changedBlocks;
        }

        private boolean isComplete() {
            return shell > fluidRadius;
        }

        private boolean overlaps(BlockPos pos, int overlapRadius) {
            long dx = (long) center.getX() - pos.getX();
            long dy = (long) center.getY() - pos.getY();
            long dz = (long) center.getZ() - pos.getZ();
            return dx * dx + dy * dy + dz * dz <= (long) overlapRadius * overlapRadius;
        }

        private long horizontalDistanceSqr(BlockPos pos) {
            return MIExplosiveRetune.horizontalDistanceSqr(center, pos);
        }

        private int budgetWeight() {
            if (surgeTicks <= 0 || absorbedBlasts <= 1) {
                return 1;
            }

            return Math.min(NUKE_CLUSTER_SURGE_MAX_WEIGHT,
                1 + (int) Math.ceil(Math.sqrt(absorbedBlasts - 1) * 2.0D));
        }

        /**
         * Grows the radii with the square root of the absorbed count and never shrinks them: two
         * blasts give land 122 and fluid 186, five give 136 and 202, capped at 154 and 224. Shells
         * already swept keep the shape they were cut with.
         */
        private void absorbOverlappingBlast() {
            absorbedBlasts = Math.min(absorbedBlasts + 1, NUKE_MAX_PARALLEL_CRATER_WORKS);
            surgeTicks = Math.max(surgeTicks, NUKE_CLUSTER_SURGE_TICKS);

            double scale = Math.sqrt(absorbedBlasts - 1);
            landRadius = Math.min(154, Math.max(landRadius, NUKE_LAND_CRATER_RADIUS + (int) Math.round(scale * 14.0D)));
            landRadiusSqr = landRadius * landRadius;
            fluidRadius = Math.min(224, Math.max(fluidRadius, NUKE_FLUID_VAPORIZE_RADIUS + (int) Math.round(scale * 16.0D)));
            fluidRadiusSqr = fluidRadius * fluidRadius;
        }

        private boolean isCandidateOffset() {
            return x * x + y * y + z * z <= fluidRadiusSqr;
        }

        /**
         * Fluids and ice go within a noisy fluid radius. Land never goes beyond 1.28 × landRadius
         * horizontally; otherwise the vertical offset is scaled, always carved inside a core of
         * about 0.55 × landRadius or where edgeBlend reaches 0.96, kept beyond the ragged band
         * except pockets where chips exceed 0.58, and decided by noise between. With landRadius
         * 108 and zero noise, shaped distance 70 gives edgeBlend 0.97 and goes; at 90 edgeBlend is
         * 0.36 and chips must exceed about 0.55.
         */
        private boolean shouldDestroy(ServerLevel level, BlockPos pos, BlockState state) {
            if (state.isAir() || state.is(Blocks.LIGHT) || state.getDestroySpeed(level, pos) < 0.0F) {
                return false;
            }

            int dx = pos.getX() - center.getX();
            int dy = pos.getY() - center.getY();
            int dz = pos.getZ() - center.getZ();
            double horizontalSqr = dx * (double) dx + dz * (double) dz;
            double noise = edgeNoise(dx, dy, dz);
            double chips = fractureNoise(dx, dy, dz);

            if (isNukeFluidOrIce(state)) {
                double fluidEdgeRadius = fluidRadius * (1.0D + noise * 0.12D);
                return horizontalSqr + dy * (double) dy <= fluidEdgeRadius * fluidEdgeRadius;
            }

            double maxEdgeRadius = landRadius * 1.28D;
            if (horizontalSqr > maxEdgeRadius * maxEdgeRadius) {
                return false;
            }

            // Example: 80 blocks straight down gives a shaped distance of √(6400 × 1.55) ≈ 99.6;
            // 80 blocks up gives about 96.3.
            double verticalScale = dy > 0 ? 1.45D : NUKE_DOWNWARD_CRATER_VERTICAL_SCALE;
            double shapedDistance = Math.sqrt(horizontalSqr + dy * (double) dy * verticalScale);
            double coreRadius = landRadius * (0.55D + Math.max(0.0D, chips) * 0.06D);
            if (shapedDistance <= coreRadius) {
                return true;
            }

            double edgeRadius = landRadius * (0.94D + noise * 0.30D + chips * 0.14D);
            double raggedBand = Math.max(8.0D, landRadius * 0.30D);
            double edgeBlend = Math.max(0.0D, Math.min(1.0D, (edgeRadius - shapedDistance) / raggedBand));
            if (edgeBlend >= 0.96D) {
                return true;
            }
            if (edgeBlend <= 0.0D) {
                double pocketRadius = landRadius * (0.92D + Math.max(0.0D, chips) * 0.26D);
                return shapedDistance <= pocketRadius && chips > 0.58D;
            }

            double threshold = 0.34D + edgeBlend * 0.58D;
            return chips + noise * 0.22D > threshold;
        }

        /**
         * An explosive block is primed with a chain fuse instead of being removed; prime turns it
         * to air, and its result decides whether the block counts as changed.
         */
        private boolean destroyBlock(ServerLevel level, BlockPos pos, BlockState state) {
            BlastKind kind = BlastKind.forState(state);
            if (kind != null) {
                return prime(level, pos, kind, CHAIN_FUSE_TICKS + level.random.nextInt(16));
            }

            level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET_BLOCK_UPDATE_FLAGS);
            return true;
        }

        /**
         * Three layers: smooth noise on 18-block and 7-block cells plus a per-block hash, weighted
         * 0.48, 0.34 and 0.18.
         */
        private double edgeNoise(int dx, int dy, int dz) {
            double large = smoothHashNoise(dx, dy, dz, 18);
            double mid = smoothHashNoise(dx + 37, dy - 11, dz + 23, 7);
            double fine = hashNoise(dx, dy, dz);
            return large * 0.48D + mid * 0.34D + fine * 0.18D;
        }

        /**
         * Finer noise for chipped edges: 5-block cells, a per-block hash on tripled coordinates,
         * and a hash that repeats over 2-block pairs in x and z but changes every block in y.
         */
        private double fractureNoise(int dx, int dy, int dz) {
            double mid = smoothHashNoise(dx - 17, dy + 29, dz - 31, 5);
            double fine = hashNoise(dx * 3 + 7, dy * 3 - 5, dz * 3 + 11);
            double streak = hashNoise(dx >> 1, dy, dz >> 1);
            return mid * 0.44D + fine * 0.36D + streak * 0.20D;
        }

        /**
         * Trilinear value noise: floorDiv keeps negative offsets in the right cell, so dx = −1
         * with cell size 18 falls in cell −1 at fraction 17/18.
         */
        private double smoothHashNoise(int dx, int dy, int dz, int cellSize) {
            int x0 = Math.floorDiv(dx, cellSize);
            int y0 = Math.floorDiv(dy, cellSize);
            int z0 = Math.floorDiv(dz, cellSize);
            double tx = smooth((dx - x0 * cellSize) / (double) cellSize);
            double ty = smooth((dy - y0 * cellSize) / (double) cellSize);
            double tz = smooth((dz - z0 * cellSize) / (double) cellSize);

            double c000 = hashNoise(x0, y0, z0);
            double c100 = hashNoise(x0 + 1, y0, z0);
            double c010 = hashNoise(x0, y0 + 1, z0);
            double c110 = hashNoise(x0 + 1, y0 + 1, z0);
            double c001 = hashNoise(x0, y0, z0 + 1);
            double c101 = hashNoise(x0 + 1, y0, z0 + 1);
            double c011 = hashNoise(x0, y0 + 1, z0 + 1);
            double c111 = hashNoise(x0 + 1, y0 + 1, z0 + 1);

            double x00 = lerp(c000, c100, tx);
            double x10 = lerp(c010, c110, tx);
            double x01 = lerp(c001, c101, tx);
            double x11 = lerp(c011, c111, tx);
            return lerp(lerp(x00, x10, ty), lerp(x01, x11, ty), tz);
        }

        private double hashNoise(int sampleX, int sampleY, int sampleZ) {
            long hash = 0x9e3779b97f4a7c15L;
            hash ^= sampleX * 0xbf58476d1ce4e5b9L;
            hash ^= sampleY * 0x94d049bb133111ebL;
            hash ^= sampleZ * 0xd6e8feb86659fd93L;
            hash ^= center.getX() * 0x632be59bd9b4e019L;
            hash ^= center.getY() * 0x85157af5L;
            hash ^= center.getZ() * 0x58f38dedL;
            hash ^= hash >>> 33;
            hash *= 0xff51afd7ed558ccdL;
            hash ^= hash >>> 33;
            hash *= 0xc4ceb9fe1a85ec53L;
            hash ^= hash >>> 33;
            return ((hash >>> 11) * (1.0D / 9_007_199_254_740_992.0D)) * 2.0D - 1.0D;
        }

        private void advance() {
            shellStep++;
            if (shellStep < shellSize) {
                setOffsetForStep();
                return;
            }

            beginShell(shell + 1);
        }

        private void beginShell(int nextShell) {
            shell = nextShell;
            shellStep = 0;
            shellSize = shellSurfaceSize(shell);
            shellOffset = shellTraversalOffset(center, shell, shellSize, -5864504930644304847L);
            shellStride = shellTraversalStride(center, shell, shellSize, 7736112885945325129L);
            setOffsetForStep();
        }

        private void setOffsetForStep() {
            int index = positiveModulo(shellOffset + (long) shellStep * shellStride, shellSize);
            setOffsetFromSurfaceIndex(index);
        }

        /**
         * Shell 1 has width 3 and inner width 1: indices 0–8 and 9–17 are the two x faces, 18–20
         * and 21–23 the y faces without x edges, and 24 and 25 the z face centres; index 20 maps
         * to (0, −1, 1).
         */
        private void setOffsetFromSurfaceIndex(int index) {
            if (shell == 0) {
                x = 0;
                y = 0;
                z = 0;
                return;
            }

            int width = shell * 2 + 1;
            int innerWidth = shell * 2 - 1;
            int fullFace = width * width;
            int sideFace = innerWidth * width;
            int innerFace = innerWidth * innerWidth;

            if (index < fullFace) {
                x = -shell;
                y = index / width - shell;
                z = index % width - shell;
                return;
            }
            index -= fullFace;

            if (index < fullFace) {
                x = shell;
                y = index / width - shell;
                z = index % width - shell;
                return;
            }
            index -= fullFace;

            if (index < sideFace) {
                x = index / width - shell + 1;
                y = -shell;
                z = index % width - shell;
                return;
            }
            index -= sideFace;

            if (index < sideFace) {
                x = index / width - shell + 1;
                y = shell;
                z = index % width - shell;
                return;
            }
            index -= sideFace;

            if (index < innerFace) {
                x = index / innerWidth - shell + 1;
                y = index % innerWidth - shell + 1;
                z = -shell;
                return;
            }
            index -= innerFace;

            x = index / innerWidth - shell + 1;
            y = index % innerWidth - shell + 1;
            z = shell;
        }
    }

    /**
     * Centre and single-item copies captured when the ingredients were consumed.
     */
    private record StarFusionCapture(Vec3 center, List<FusionIngredient> ingredients) {
    }

    private record FusionIngredient(ItemStack stack, Vec3 origin) {
    }

    /**
     * Plays the fusion over 100 ticks with display copies of the consumed items and drops the
     * result at tick 80; the effect is finished when tick returns true.
     */
    private static final class StarFusionEffect {
        private final Vec3 center;
        private final List<FusionIngredient> ingredients;
        private final List<ItemEntity> visuals = new ArrayList<>();
        private int age;
        private boolean starCreated;

        private StarFusionEffect(StarFusionCapture capture) {
            // Raised 2.4 blocks above the ingredients' mean position.
            this.center = capture.center().add(0.0D, 2.4D, 0.0D);
            this.ingredients = capture.ingredients();
        }

        private boolean tick(ServerLevel level) {
            age++;
            if (age == 1) {
                spawnVisuals(level);
            }

            // The copies orbit inward until tick 60 and are discarded on the first tick after it.
            if (age <= STAR_FUSION_FUSE_TICKS) {
                moveVisuals();
            } else if (!visuals.isEmpty()) {
                collapseVisuals(level);
            }

            if (age % 4 == 0 && age <= STAR_FUSION_DROP_TICKS) {
                level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 22, 1.2D, 0.9D, 1.2D, 0.08D);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 10, 0.9D, 0.7D, 0.9D, 0.12D);
            }
            if (age == STAR_FUSION_FUSE_TICKS) {
                level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 5.0F, 0.48F);
            }
            if (!starCreated && age >= STAR_FUSION_DROP_TICKS) {
                starCreated = true;
                createUnstableStarHeart(level, center.add(0.0D, 1.6D, 0.0D));
            }
            if (age >= STAR_FUSION_TOTAL_TICKS) {
                collapseVisuals(level);
                return true;
            }
            return false;
        }

        /**
         * Copies are invulnerable, float, and cannot be picked up for 180 ticks, longer than the
         * effect lasts; they are added in ingredient order, which moveVisuals relies on to pair
         * each copy with its origin.
         */
        private void spawnVisuals(ServerLevel level) {
            for (FusionIngredient ingredient : ingredients) {
                ItemEntity item = new ItemEntity(level, ingredient.origin().x, ingredient.origin().y + 0.8D,
                    ingredient.origin().z, ingredient.stack().copy());
                item.setInvulnerable(true);
                item.setNoGravity(true);
                item.setPickUpDelay(STAR_FUSION_TOTAL_TICKS + STAR_FUSION_DROP_TICKS);
                item.setDeltaMovement(Vec3.ZERO);
                level.addFreshEntity(item);
                visuals.add(item);
            }
        }

        /**
         * Progress eases from 0 to 1 over 60 ticks while the orbit shrinks from 2.1 to 0.2 blocks,
         * so each copy slides from 0.8 above its origin onto a tightening circle.
         */
        private void moveVisuals() {
            double progress = smoothstep(0, STAR_FUSION_FUSE_TICKS, age);
            for (int index = 0; index < visuals.size(); index++) {
                ItemEntity item = visuals.get(index);
                if (!item.isAlive()) {
                    continue;
                }

                double angle = age * 0.18D + index * Math.PI * 2.0D / Math.max(1, visuals.size());
                double orbit = (1.0D - progress) * 1.9D + 0.2D;
                Vec3 target = center.add(Math.cos(angle) * orbit, Math.sin(age * 0.10D + index) * 0.24D, Math.sin(angle) * orbit);
                Vec3 origin = ingredients.get(index).origin().add(0.0D, 0.8D, 0.0D);
                Vec3 pos = origin.add(target.subtract(origin).scale(progress));
                item.setPos(pos.x, pos.y, pos.z);
                item.setDeltaMovement(Vec3.ZERO);
            }
        }

        /**
         * Discards the copies still alive and clears the list, so later calls only add particles.
         */
        private void collapseVisuals(ServerLevel level) {
            for (ItemEntity item : visuals) {
                if (item.isAlive()) {
                    item.discard();
                }
            }
            visuals.clear();
            level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 36, 0.65D, 0.65D, 0.65D, 0.04D);
        }

        private static double smoothstep(double edge0, double edge1, double value) {
            double x = Math.max(0.0D, Math.min(1.0D, (value - edge0) / (edge1 - edge0)));
            return x * x * (3.0D - 2.0D * x);
        }
    }

    /**
     * Drops the result item with a small downward push and a 40-tick pickup delay, plus a flash,
     * particles and a sound.
     */
    private static void createUnstableStarHeart(ServerLevel level, Vec3 center) {
        ItemEntity result = new ItemEntity(level, center.x, center.y, center.z,
            NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get().getDefaultInstance());
        result.setNoGravity(false);
        result.setDeltaMovement(0.0D, -0.16D, 0.0D);
        result.setPickUpDelay(40);
        level.addFreshEntity(result);
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 3, 0.18D, 0.18D, 0.18D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 130, 0.85D, 0.85D, 0.85D, 0.07D);
        level.playSound(null, BlockPos.containing(center), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 4.0F, 0.42F);
    }

    /**
     * Every 80 ticks over 36000 ticks, 449 times in all, it adds radiation at nine points around
     * the centre and doses players inside its box.
     */
    private static final class RadiationZone {
        /**
         * Offsets in x and z at the centre's height: the centre, four points 12 blocks out and
         * four diagonals 22 blocks out.
         */
        private static final int[][] SOURCE_OFFSETS = new int[][]{
            {0, 0},
            {12, 0},
            {-12, 0},
            {0, 12},
            {0, -12},
            {22, 22},
            {22, -22},
            {-22, 22},
            {-22, -22}
        };

        private final BlockPos center;
        private int ticks = NUKE_RADIATION_TICKS;

        private RadiationZone(BlockPos center) {
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ticks--;
            if (ticks <= 0) {
                return true;
            }

            if (ticks % NUKE_RADIATION_SCAN_TICKS == 0) {
                emitSources(level);
                affectPlayers(level);
            }
            return false;
        }

        private void emitSources(ServerLevel level) {
            for (int[] offset : SOURCE_OFFSETS) {
                BlockPos pos = center.offset(offset[0], 0, offset[1]);
                radiateMekanism(level, pos, NUKE_RADIATION_DOSE);
            }

            level.sendParticles(ParticleTypes.SCULK_SOUL, center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 0.5D,
                20, NUKE_RADIATION_HALF_SIZE * 0.45D, 1.0D, NUKE_RADIATION_HALF_SIZE * 0.45D, 0.012D);
        }

        /**
         * Skips creative and spectator players and those for whom NukelaceItem.isEquipped returns
         * true; everyone else inside the box gets a dose of 0.006.
         */
        private void affectPlayers(ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) {
                    continue;
                }
                if (NukelaceItem.isEquipped(player)) {
                    continue;
                }
                if (!isInside(player.blockPosition())) {
                    continue;
                }
                radiateMekanism(player, 0.006D);
            }
        }

        /**
         * The box spans 51 × 51 blocks horizontally and from 96 below to 32 above the centre, both
         * ends inclusive.
         */
        private boolean isInside(BlockPos pos) {
            return Math.abs(pos.getX() - center.getX()) <= NUKE_RADIATION_HALF_SIZE
                && Math.abs(pos.getZ() - center.getZ()) <= NUKE_RADIATION_HALF_SIZE
                && pos.getY() >= center.getY() - NUKE_RADIATION_VERTICAL_BELOW
                && pos.getY() <= center.getY() + NUKE_RADIATION_VERTICAL_ABOVE;
        }
    }

    /**
     * Counts its lifetime down and, when asked, applies effects to survival players within its
     * radius.
     */
    private static final class FalloutZone {
        private final Vec3 center;
        private final int radius;
        private final int severePoisonRadius;
        private final int ashPoisonRadius;
        private final int totalTicks;
        private int ticks;

        private FalloutZone(Vec3 center, int radius, int severePoisonRadius, int ashPoisonRadius, int ticks) {
            this.center = center;
            this.radius = radius;
            this.severePoisonRadius = severePoisonRadius;
            this.ashPoisonRadius = ashPoisonRadius;
            this.totalTicks = ticks;
            this.ticks = ticks;
        }

        private boolean tick() {
            ticks--;
            return ticks <= 0;
        }

        private void affectPlayers(ServerLevel level) {
            int age = totalTicks - ticks;
            // With a start of 0 and a length equal to the zone's lifetime, this is true for as
            // long as the zone exists.
            boolean ashPoisonActive = age >= NUKE_ASH_POISON_START_TICKS
                && age <= NUKE_ASH_POISON_START_TICKS + NUKE_ASH_POISON_TICKS;
            for (ServerPlayer player : level.players()) {
                double distance = player.position().distanceTo(center);
                if (player.isCreative() || player.isSpectator() || distance > radius) {
                    continue;
                }

                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1, true, true));
                if (distance <= severePoisonRadius) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, NUKE_SEVERE_POISON_EFFECT_TICKS, 1, true, true));
                } else if (ashPoisonActive && distance <= ashPoisonRadius) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, NUKE_MILD_POISON_EFFECT_TICKS, 0, true, true));
                }
            }
        }
    }
}
