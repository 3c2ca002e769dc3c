// Stand-in for NeoForge's BlockEvent with its place and neighbour-notify events.
package net.neoforged.neoforge.event.level;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    public BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    // Posted after an entity placed a block at pos; cancelling asks the placer to undo it.
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(Level level, BlockPos pos) {
            super(level, pos);
        }
    }

    // Posted when the block at pos is about to update the neighbours on the given sides.
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        private final EnumSet<Direction> notifiedSides;

        public NeighborNotifyEvent(Level level, BlockPos pos, EnumSet<Direction> notifiedSides) {
            super(level, pos);
            this.notifiedSides = notifiedSides;
        }

        public EnumSet<Direction> getNotifiedSides() {
            return notifiedSides;
        }
    }
}
