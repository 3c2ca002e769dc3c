// Stand-in for Minecraft's Explosion: rays pick the blocks, nearby entities are hurt and pushed, Detonate may edit both.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private static final double RAY_STEP = 0.3D;

    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 position;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    // Finds the blocks the blast reaches, lets Detonate listeners edit the lists, then hurts and pushes entities.
    public void explode() {
        toBlow.clear();
        toBlow.addAll(reachedBlocks());
        double reach = radius * 2.0D;
        List<Entity> entities = level.getEntities(source, new AABB(position, position).inflate(reach + 1.0D), e -> true);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, entities));
        for (Entity entity : entities) {
            double distance = entity.position().distanceTo(position);
            if (distance > reach || !entity.isAlive()) {
                continue;
            }
            // Full exposure: the stand-in does not trace whether blocks shelter the entity.
            double impact = 1.0D - distance / reach;
            entity.hurt(level.damageSources().explosion(this), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            Vec3 away = entity.position().subtract(position).normalize();
            // Knockback is never reduced by blast protection here, unlike Minecraft.
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(impact)));
        }
    }

    // Removes the chosen blocks (when the blast breaks blocks) and drops what they leave.
    public void finalizeExplosion(boolean spawnParticles) {
        // The fire flag and spawnParticles are ignored: no fire is lit and no sound or particles
        // come, unlike Minecraft.
        if (blockInteraction == BlockInteraction.KEEP || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        for (BlockPos pos : toBlow) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            for (ItemStack drop : Block.getDrops(state, serverLevel, pos, level.getBlockEntity(pos), source, ItemStack.EMPTY)) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    // Rays leave the centre toward every cell on the surface of a cube around it; each loses strength with
    // distance and with the resistance of what it passes through, and marks the breakable blocks it reaches.
    private Set<BlockPos> reachedBlocks() {
        Set<BlockPos> reached = new LinkedHashSet<>();
        // Minecraft always casts from a 16-per-side grid; here the cube's side grows with the
        // radius.
        int n = Math.max(1, (int) Math.ceil(radius));
        for (int x = -n; x <= n; x++) {
            for (int y = -n; y <= n; y++) {
                for (int z = -n; z <= n; z++) {
                    if (Math.abs(x) == n || Math.abs(y) == n || Math.abs(z) == n) {
                        castRay(new Vec3(x, y, z).normalize(), reached);
                    }
                }
            }
        }
        return reached;
    }

    private void castRay(Vec3 direction, Set<BlockPos> reached) {
        // Minecraft scales each ray's start by a random factor from 0.7 to 1.3; here every ray
        // starts at exactly the radius.
        double strength = radius;
        Vec3 point = position;
        while (strength > 0.0D) {
            BlockPos pos = BlockPos.containing(point);
            if (level.isOutsideBuildHeight(pos)) {
                return;
            }
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                strength -= (state.getBlock().getExplosionResistance() + 0.3D) * RAY_STEP;
                if (strength > 0.0D && state.getDestroySpeed(level, pos) >= 0.0F) {
                    reached.add(pos);
                }
            }
            // Minecraft takes only 0.225 per step, so its rays carry farther.
            strength -= RAY_STEP;
            point = point.add(direction.scale(RAY_STEP));
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float radius() {
        return radius;
    }

    public boolean fire() {
        return fire;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY
    }
}
