// Stand-in for Minecraft's LevelChunk: a loaded 16x16 column; the blocks themselves stay in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
