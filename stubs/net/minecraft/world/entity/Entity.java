// Stand-in for Minecraft's Entity: only what this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.entityData = new SynchedEntityData(this);
        defineSynchedData();
        setPos(0.0D, 0.0D, 0.0D);
    }

    protected abstract void defineSynchedData();

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    // One game tick: remembers the previous position, advances tickCount, counts down timers.
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        // Only counts down; Minecraft's baseTick also deals fire damage once a second while
        // burning.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    // Moves by the delta movement; a non-air block under the new position stops the fall.
    protected void move(double gravity, double drag) {
        // Minecraft's Entity.move takes a MoverType and a movement vector, collides the bounding
        // box against block shapes on each axis, and adds no gravity or drag itself.
        if (!noGravity) {
            deltaMovement = deltaMovement.add(0.0D, -gravity, 0.0D);
        }
        Vec3 next = position.add(deltaMovement);
        onGround = false;
        if (deltaMovement.y < 0.0D && !level.getBlockState(BlockPos.containing(next.x, next.y, next.z)).isAir()) {
            next = new Vec3(next.x, Math.floor(next.y) + 1.0D, next.z);
            deltaMovement = new Vec3(deltaMovement.x, 0.0D, deltaMovement.z);
            onGround = true;
        }
        setPos(next);
        deltaMovement = deltaMovement.scale(drag);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double heightScale) {
        return position.y + getBbHeight() * heightScale;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double half = type.getWidth() / 2.0D;
        bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    // Unit vector of the facing: yaw 0 looks toward +Z, pitch 90 looks straight down.
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; Minecraft blends between the previous and current rotation when
        // it is below 1.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /**
     * Minecraft clamps pitch to [-90, 90], and for another level it adds a copy of the entity
     * there and removes this one; here the same object moves.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        if (target != level) {
            level.removeEntity(this);
            target.addFreshEntity(this);
        }
        // Coordinates named in the set are offsets from the current ones.
        setPos(relative.contains(RelativeMovement.X) ? getX() + x : x,
                relative.contains(RelativeMovement.Y) ? getY() + y : y,
                relative.contains(RelativeMovement.Z) ? getZ() + z : z);
        setYRot(relative.contains(RelativeMovement.Y_ROT) ? yRot + yaw : yaw);
        setXRot(relative.contains(RelativeMovement.X_ROT) ? xRot + pitch : pitch);
        return true;
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Minecraft compares scoreboard teams here.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !type.fireImmune();
    }

    /**
     * Minecraft shortens this for living entities by their Fire Protection.
     */
    public void setSecondsOnFire(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    /**
     * Minecraft adds team colouring and a hover event here.
     */
    public Component getDisplayName() {
        return getName();
    }

    // NeoForge's extra per-entity data, kept for the entity's lifetime.
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * Minecraft also applies the packet's yaw and pitch.
     */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setPos(packet.getX(), packet.getY(), packet.getZ());
        setId(packet.getId());
        setUUID(packet.getUUID());
    }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = (getBbWidth() * 2.0D + getBbHeight()) / 3.0D * 64.0D;
        return distanceSqr < size * size;
    }

    /**
     * Minecraft saves position as a "Pos" list, along with motion, rotation, fire and more, so
     * these tags do not match its saves; load reads the same keys back.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putUUID("UUID", uuid);
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData");
        }
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK
    }
}
