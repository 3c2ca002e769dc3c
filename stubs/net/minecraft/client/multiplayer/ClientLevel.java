// Stand-in for Minecraft's ClientLevel: the level as the client sees it (client side), kept in step with the server level.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    // The integrated server's level of the same dimension, once synced.
    @Nullable
    private ServerLevel source;

    public ClientLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, true, seed);
    }

    // Blocks as the server's chunk and block-update packets bring them.
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source == null ? super.getBlockState(pos) : source.getBlockState(pos);
    }

    // The stand-in does not copy entities: the client sees the server's own entity objects.
    public List<Entity> entitiesForRendering() {
        return source == null ? getAllEntities() : source.getAllEntities();
    }

    // What the game's packets carry after a server tick: the game time, and block entity data, a new block
    // entity getting its update tag (as with chunk data) and a changed one its update packet.
    public void sync(ServerLevel server) {
        source = server;
        gameTime = server.getGameTime();
        Set<BlockPos> updated = server.takeBlockUpdates();
        for (BlockEntity mine : getBlockEntities()) {
            BlockEntity theirs = server.getBlockEntity(mine.getBlockPos());
            if (theirs == null || theirs.getType() != mine.getType()) {
                removeBlockEntity(mine.getBlockPos());
            }
        }
        for (BlockEntity theirs : server.getBlockEntities()) {
            BlockPos pos = theirs.getBlockPos();
            BlockState state = theirs.getBlockState();
            BlockEntity mine = getBlockEntity(pos);
            if (mine == null && state.getBlock() instanceof EntityBlock block && (mine = block.newBlockEntity(pos, state)) != null) {
                setBlockEntity(mine);
                mine.load(theirs.getUpdateTag());
            } else if (mine != null && (updated.contains(pos) || mine.getBlockState() != state)) {
                mine.setBlockState(state);
                if (theirs.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
                    mine.onDataPacket(null, packet);
                }
            }
        }
    }
}
