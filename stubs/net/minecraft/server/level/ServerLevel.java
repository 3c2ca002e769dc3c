// Stand-in for Minecraft's ServerLevel: the server side of a level, with its chunks, players and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private static final double PARTICLE_RANGE = 32.0D;
    private static final double LONG_PARTICLE_RANGE = 512.0D;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final Map<ParticleOptions, Integer> particleCounts = new HashMap<>();
    private final Set<BlockPos> blockUpdates = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, 0L);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return chunkSource.getChunk(chunk.x, chunk.z);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    // Entities (tickCount advances in Entity.tick), then the tickers that blocks hand out for their block entities.
    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    // One step of the level clock; the server's tick calls it.
    public void tickTime() {
        // The stub only advances gameTime, while Minecraft's tickTime also advances the day time
        // when the daylight cycle rule is on.
        gameTime++;
    }

    @Override
    public List<ServerPlayer> players() {
        // The stub builds a new list from the entities on each call, whereas Minecraft's returns
        // the level's own player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    // The game's chunk unload: the entities in the chunk, players aside, are saved with their type
    // and leave the level as unloaded; reloadChunk reads each saved one back as a new entity.
    public List<CompoundTag> unloadChunk(ChunkPos chunk) {
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && new ChunkPos(entity.blockPosition()).equals(chunk)) {
                CompoundTag tag = entity.saveWithoutId(new CompoundTag());
                tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                saved.add(tag);
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        return saved;
    }

    public void reloadChunk(List<CompoundTag> saved) {
        for (CompoundTag tag : saved) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(tag.getString("id"))).create(this);
            entity.load(tag);
            addFreshEntity(entity);
        }
    }

    // Counts the particles and returns how many players were near enough to see them.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // The stub counts the particles instead of sending particle packets to the players in
        // range, as Minecraft does.
        particleCounts.merge(type, Math.max(1, count), Integer::sum);
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.position().distanceToSqr(x, y, z) <= PARTICLE_RANGE * PARTICLE_RANGE) {
                seen++;
            }
        }
        return seen;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        double range = longDistance ? LONG_PARTICLE_RANGE : PARTICLE_RANGE;
        if (player.level() != this || player.position().distanceToSqr(x, y, z) > range * range) {
            return false;
        }
        particleCounts.merge(type, Math.max(1, count), Integer::sum);
        return true;
    }

    // Recorded for the client, which takes them after each tick (the game's chunk holder sends them).
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The stub only records the position, while Minecraft's passes the change to the chunk
        // source for sending and updates the path navigation of mobs.
        blockUpdates.add(pos.immutable());
    }

    public Set<BlockPos> takeBlockUpdates() {
        Set<BlockPos> taken = Set.copyOf(blockUpdates);
        blockUpdates.clear();
        return taken;
    }

    public int getParticleCount(ParticleOptions type) {
        return particleCounts.getOrDefault(type, 0);
    }
}
