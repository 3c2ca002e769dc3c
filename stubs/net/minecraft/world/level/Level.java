// Stand-in for Minecraft's Level: blocks, block entities and entities kept in memory, with the game's update order.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    private static final int MIN_BUILD_HEIGHT = 0;
    private static final int BUILD_HEIGHT = 256;

    public final RandomSource random;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    // Answers for positions never set: air unless a test lays out terrain.
    private Function<BlockPos, BlockState> terrain = pos -> Blocks.AIR.defaultBlockState();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public void setTerrain(Function<BlockPos, BlockState> terrain) {
        this.terrain = terrain;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /**
     * Fixed 0 to 256 here; Minecraft takes the range from the dimension type, which for the
     * overworld is -64 to 320.
     */
    public int getMaxBuildHeight() {
        return MIN_BUILD_HEIGHT + BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // Minecraft allows an x or z of exactly -30,000,000; this symmetric check does not.
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos);
        return state != null ? state : terrain.apply(pos);
    }

    // The game's order: the old state's onRemove, block entity swap, the new state's onPlace, then neighbours.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        blocks.put(at, state);
        if (!isClientSide) {
            old.onRemove(this, at, state, false);
        }
        BlockEntity existing = blockEntities.get(at);
        if (old.getBlock() != state.getBlock() || existing == null && state.hasBlockEntity()) {
            if (existing != null) {
                removeBlockEntity(at);
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        } else if (existing != null) {
            existing.setBlockState(state);
        }
        if (!isClientSide) {
            state.onPlace(this, at, old, false);
        }
        // Unlike Minecraft, neighbours get no shape updates, comparators hear no analog changes,
        // and UPDATE_CLIENTS has no effect.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && (isClientSide
                || !NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, at, EnumSet.allOf(Direction.class))).isCanceled())) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = at.relative(direction);
                getBlockState(neighbor).neighborChanged(this, neighbor, state.getBlock(), at, false);
            }
        }
        return true;
    }

    // Breaking a block: its drops (from the block, given its block entity) fall as items, then the block turns to air.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), null, ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Clients would be told here; the stand-in has nobody to tell.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Minecraft refuses a block entity whose position is outside build height or holds a block
     * without one; this accepts any.
     */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, context);
    }

    // Surface height: one above the highest block that stops movement or holds fluid.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Every type but MOTION_BLOCKING_NO_LEAVES scans as MOTION_BLOCKING; in Minecraft
        // WORLD_SURFACE counts any non-air block and OCEAN_FLOOR ignores fluids.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(pos.set(x, y, z));
            boolean blocking = state.blocksMotion() || !state.getFluidState().isEmpty();
            if (blocking && (type != Heightmap.Types.MOTION_BLOCKING_NO_LEAVES || !state.is(BlockTags.LEAVES))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own signal counts; Minecraft also lets a conducting block pass on the
        // strongest direct signal it receives.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getControlInputSignal(BlockPos pos, Direction direction, boolean diodesOnly) {
        // With diodesOnly this always gives 0, whereas Minecraft still reads a diode's direct
        // signal there.
        return diodesOnly ? 0 : getSignal(pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    // Walks the segment in short steps and stops on the first collision box it enters.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        // Sampling every 0.05 blocks can step past a cell the segment clips only at a corner,
        // which Minecraft's exact cell walk would test.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05D));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, i / (double) steps));
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            Vec3 nearest = null;
            AABB nearestBox = null;
            for (AABB box : shape.toAabbs()) {
                AABB placed = box.move(pos.getX(), pos.getY(), pos.getZ());
                // A start inside (or on) the box is a hit right there.
                Vec3 hit = placed.clip(from, to).orElse(placed.inflate(1.0E-7D).contains(from) ? from : null);
                if (hit != null && (nearest == null || hit.distanceToSqr(from) < nearest.distanceToSqr(from))) {
                    nearest = hit;
                    nearestBox = placed;
                }
            }
            if (nearest != null) {
                return new BlockHitResult(nearest, faceAt(nearestBox, nearest, delta), pos, nearest.equals(from));
            }
        }
        return BlockHitResult.miss(to, faceAt(null, to, delta), BlockPos.containing(to));
    }

    private static Direction faceAt(@Nullable AABB box, Vec3 point, Vec3 delta) {
        double eps = 1.0E-6D;
        if (box != null) {
            if (Math.abs(point.x - box.minX) < eps) return Direction.WEST;
            if (Math.abs(point.x - box.maxX) < eps) return Direction.EAST;
            if (Math.abs(point.y - box.minY) < eps) return Direction.DOWN;
            if (Math.abs(point.y - box.maxY) < eps) return Direction.UP;
            if (Math.abs(point.z - box.minZ) < eps) return Direction.NORTH;
            if (Math.abs(point.z - box.maxZ) < eps) return Direction.SOUTH;
        }
        double ax = Math.abs(delta.x);
        double ay = Math.abs(delta.y);
        double az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) return delta.x > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return delta.y > 0 ? Direction.DOWN : Direction.UP;
        return delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    public boolean addFreshEntity(Entity entity) {
        // No EntityJoinLevelEvent is posted, so listeners cannot cancel the join as they can under
        // NeoForge.
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.removeIf(Entity::isRemoved);
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    // An entity that moves to another level leaves this one.
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // Live entities in the order they joined, as a copy that may be walked while entities come and go.
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved()) {
                live.add(entity);
            }
        }
        return live;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public List<? extends Player> players() {
        List<Player> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                found.add(player);
            }
        }
        return found;
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    // Every blast is kept in getExplosions so a test can see what was set off.
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosions.add(explosion);
        // Minecraft's Level also explodes on a client, and NeoForge first posts
        // ExplosionEvent.Start, whose cancelling stops the blast; neither happens here.
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(true);
        }
        return explosion;
    }

    public List<Explosion> getExplosions() {
        return Collections.unmodifiableList(explosions);
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    public List<PlayedSound> getPlayedSounds() {
        return Collections.unmodifiableList(sounds);
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 position, float volume, float pitch) {
    }

    public enum ExplosionInteraction {
        /**
         * Only two of Minecraft's interactions; its BLOCK, MOB and BLOW are absent.
         */
        NONE,
        TNT
    }
}
