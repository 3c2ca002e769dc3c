// Stand-in for Minecraft's ClientboundAddEntityPacket: an entity's id, position and velocity at spawn.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final Vec3 delta;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.delta = entity.getDeltaMovement();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Velocity comes back exactly; the game clamps each part to ±3.9 and stores it in steps of
     * 1/8000.
     */
    public double getXa() { return delta.x; }
    public double getYa() { return delta.y; }
    public double getZa() { return delta.z; }
}
