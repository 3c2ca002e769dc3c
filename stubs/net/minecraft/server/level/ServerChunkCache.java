// Stand-in for Minecraft's ServerChunkCache: which chunks are loaded and which tickets hold them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    // Loads the chunk if needed; the stand-in never unloads one.
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return loaded.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk(level, pos));
    }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return loaded.get(new ChunkPos(chunkX, chunkZ));
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key, boolean forceTicks) {
        // forceTicks is ignored and the chunk loads at once, whereas Minecraft hands the ticket to
        // its distance manager and loads the chunk on later ticks.
        tickets.add(new Ticket<>(type, pos, distance, key));
        getChunk(pos.x, pos.z);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key, boolean forceTicks) {
        tickets.remove(new Ticket<>(type, pos, distance, key));
    }

    public List<Ticket<?>> getTickets() {
        return Collections.unmodifiableList(tickets);
    }

    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T key) {
    }
}
