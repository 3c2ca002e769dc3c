// Stand-in for Minecraft's ProjectileUtil: block and entity hit tests along a projectile's path.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    // This tick's move: the first block in the way shortens it, an entity met before that wins
    // and is reported at its own position (its feet), as in the game.
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = nearest(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0D), filter, 0.3D, Double.MAX_VALUE);
        return entityHit != null ? new EntityHitResult(entityHit.getEntity()) : hit;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        return nearest(shooter.level(), shooter, from, to, area, filter, 0.0D, maxDistanceSqr);
    }

    // The candidate box (grown by margin) whose crossing point, or containing start, is nearest to from.
    @Nullable
    private static EntityHitResult nearest(Level level, Entity except, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
                                           double margin, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        for (Entity entity : level.getEntities(except, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> point = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < bestDistance) {
                bestDistance = from.distanceToSqr(point.get());
                best = new EntityHitResult(entity, point.get());
            }
        }
        return best;
    }
}
