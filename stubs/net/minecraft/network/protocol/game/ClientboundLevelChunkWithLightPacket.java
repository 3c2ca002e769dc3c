// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: the chunk it carries.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Keeps the live chunk; the game's packet copies the chunk data when built.
 */
public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine,
        @Nullable BitSet skyChangedLightSectionFilter, @Nullable BitSet blockChangedLightSectionFilter)
        implements Packet<ClientGamePacketListener> {
}
