/*
 * Implements a charge-and-release energy weapon with three firing modes kept in the stack's tag.
 * Sneak-use cycles the mode; a normal use starts a hold, during which onUseTick pulls charge and
 * draws charge particles on every even tick. Releasing after CHARGE_TICKS makes releaseUsing check
 * the cooldown, spend the mode's energy, call fire and then start the mode's reload cooldown. fire
 * hands off to a handler for each mode; each handler spawns a bolt entity, deals beam and impact
 * damage through strikeBeam and draws the beam through spawnBeam, with every particle going out
 * via sendRailgunParticle. Damage, energy and effects run on the server side only.
 */
package com.jalbevio.neotechendgame;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The tunable numbers live in Mode, and the class has no fields beyond its three static constants,
 * so the mode stored in the tag is the only per-stack setting handled here.
 */
public final class PhaseRailgunItem extends Item {
    /**
     * Tag key holding the mode ordinal; an absent key means SINGULAR, as setMode writes it.
     */
    private static final String MODE_TAG = "RailgunMode";
    /**
     * Ticks held is this minus the remaining count: e.g. 71,900 remaining means 100 ticks held.
     */
    private static final int USE_DURATION = 72_000;
    /**
     * Hold needed before release fires: 100 ticks, which is 5 seconds at 20 ticks per second. The
     * charge message and tooltip pass the literal 5.0F, so change both together.
     */
    private static final int CHARGE_TICKS = 100;

    public PhaseRailgunItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy() gives a mutable component, so the gold styling does not touch the base name.
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    @Override
    public int getEnchantmentValue() {
        // Both overloads return the same ranged enchantability, so callers with and without a
        // stack agree.
        return EndgameEnchanting.RANGED_VALUE;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.RANGED_VALUE;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Accepts an enchantment if the mod's ranged rule allows it or the base item would.
        return EndgameEnchanting.rangedCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneak-use never starts charging. The mode advances on the server only, so the tag write
        // and action-bar message happen once, while both sides report success.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                Mode next = getMode(stack).next();
                setMode(stack, next);
                player.displayClientMessage(Component.translatable("message.neotechendgame.phase_railgun.mode", next.displayName()), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Refusing here keeps a reloading player out of the bow pose; releaseUsing repeats the
        // cooldown check.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // Starts the hold; from here the engine drives onUseTick and releaseUsing.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // Client calls and non-player users are ignored.
        if (!(level instanceof ServerLevel serverLevel) || !(livingEntity instanceof Player player)) {
            return;
        }
        int usedTicks = getUseDuration(stack) - remainingUseDuration;
        // Skips tick zero and odd ticks, halving battery pulls and particle packets: held 37 ticks
        // does nothing, 38 does.
        if (usedTicks <= 0 || usedTicks % 2 != 0) {
            return;
        }
        PhaseArrayBatteryItem.chargeFromInventory(player, stack);
        spawnCharge(serverLevel, player, usedTicks);
        // CHARGE_TICKS is even, so this test passes exactly once per hold, as the weapon becomes
        // ready.
        if (usedTicks == CHARGE_TICKS) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.9F, 0.45F);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!(level instanceof ServerLevel serverLevel) || !(livingEntity instanceof Player player)) {
            return;
        }
        // Same derivation as onUseTick: timeLeft 71,880 gives 120 ticks, enough to fire.
        int usedTicks = getUseDuration(stack) - timeLeft;
        if (usedTicks < CHARGE_TICKS) {
            // An early release spends no energy and sets no cooldown; 5.0F is CHARGE_TICKS in
            // seconds.
            player.displayClientMessage(Component.translatable("message.neotechendgame.phase_railgun.charge_required", 5.0F), true);
            return;
        }
        if (player.getCooldowns().isOnCooldown(this)) {
            return;
        }
        // Tops up once more right before the cost is taken.
        PhaseArrayBatteryItem.chargeFromInventory(player, stack);
        Mode mode = getMode(stack);
        // On failure both the shot and the cooldown are skipped. The cost is taken once per
        // release, even though CASCADE fires five beams.
        if (!EndgameEnergy.tryUseAndWarn(stack, player, mode.energyCost)) {
            return;
        }
        fire(serverLevel, player, stack, mode);
        // The cooldown starts after the shot: e.g. 720 ticks, 36 seconds, for SINGULAR.
        player.getCooldowns().addCooldown(this, mode.reloadTicks);
    }

    private void fire(ServerLevel level, Player player, ItemStack stack, Mode mode) {
        // The origin is 2.1 blocks along the unit look vector from the eyes and 0.12 lower; every
        // beam length below scales this unit vector.
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 start = player.getEyePosition().add(look.scale(2.1D)).add(0.0D, -0.12D, 0.0D);
        switch (mode) {
            case SINGULAR -> fireSingular(level, player, stack, start, look);
            case CASCADE -> fireCascade(level, player, stack, start, look);
            case BREACH -> fireBreach(level, player, stack, start, look);
        }
        // The shot sound's pitch depends on the mode, lowest for BREACH.
        playShot(level, player, switch (mode) {
            case SINGULAR -> 0.62F;
            case CASCADE -> 0.78F;
            case BREACH -> 0.48F;
        });
    }

    private void fireSingular(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 look) {
        Mode mode = Mode.SINGULAR;
        Vec3 end = start.add(look.scale(mode.range));
        level.addFreshEntity(new PhaseRailgunBoltEntity(level, player, mode.ordinal(), mode.range, look));
        // A single full-range beam; its impact splash is scaled to 0.45, e.g. 180 × 0.45 = 81 at
        // the centre.
        strikeBeam(level, player, stack, mode, start, end, look, 1.0D, 0.45D);
        spawnBeam(level, player, mode, start, end, look);
    }

    private void fireCascade(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 look) {
        Mode mode = Mode.CASCADE;
        // right and up form a frame around the look vector, so the spread follows the view
        // whichever way the player faces.
        Vec3 right = rightVector(look);
        Vec3 up = upVector(look, right);
        // Five beams: centre, ±0.060 sideways, then +0.045 and −0.040 vertically. Each pairs by
        // index with starts, which shifts its origin by up to 0.28 blocks.
        Vec3[] directions = {
                look,
                look.add(right.scale(0.060D)).normalize(),
                look.add(right.scale(-0.060D)).normalize(),
                look.add(up.scale(0.045D)).normalize(),
                look.add(up.scale(-0.040D)).normalize()
        };
        Vec3[] starts = {
                start,
                start.add(right.scale(0.28D)),
                start.add(right.scale(-0.28D)),
                start.add(up.scale(0.22D)),
                start.add(up.scale(-0.18D))
        };
        // Each beam runs its own damage pass with impact scale 0.25 and spawns its own bolt
        // entity, so an entity inside several beams or splashes is hit once per beam.
        for (int i = 0; i < directions.length; i++) {
            Vec3 direction = directions[i];
            Vec3 shotStart = starts[i];
            Vec3 end = shotStart.add(direction.scale(mode.range));
            level.addFreshEntity(new PhaseRailgunBoltEntity(level, player, mode.ordinal(), mode.range, direction));
            strikeBeam(level, player, stack, mode, shotStart, end, direction, 1.0D, 0.25D);
            spawnBeam(level, player, mode, shotStart, end, direction);
        }
        // Muzzle sparks are drawn once, around the shared centre start.
        spawnCascadeMuzzle(level, player, start, right, up);
    }

    private void fireBreach(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 look) {
        Mode mode = Mode.BREACH;
        Vec3 end = start.add(look.scale(mode.range));
        level.addFreshEntity(new PhaseRailgunBoltEntity(level, player, mode.ordinal(), mode.range, look));
        // Beam hits are cut to 0.62, but the full impact splash is kept, and detonateBreach adds a
        // larger rupture at the same end point.
        strikeBeam(level, player, stack, mode, start, end, look, 0.62D, 1.0D);
        spawnBeam(level, player, mode, start, end, look);
        detonateBreach(level, player, stack, mode, end, look);
    }

    /**
     * Deals damage for one beam whose end is the full-range point in every caller. It makes one
     * pass over targets touching the segment, then applies a splash around end. Both passes
     * exclude the shooter, allies and dead entities.
     */
    private void strikeBeam(ServerLevel level, Player player, ItemStack stack, Mode mode, Vec3 start, Vec3 end,
            Vec3 direction, double beamScale, double impactScale) {
        // Broad box only: it is padded by beamRadius + 1.5 so the per-target clip test below sees
        // every entity the beam could touch. clip finds no entry point for a beam that starts
        // inside the padded box, so such a target is taken by the contains test.
        AABB beamBounds = new AABB(start, end).inflate(mode.beamRadius + 1.5D);
        List<LivingEntity> beamTargets = level.getEntitiesOfClass(LivingEntity.class, beamBounds, target ->
                target != player && target.isAlive() && !player.isAlliedTo(target)
                        && (target.getBoundingBox().inflate(mode.beamRadius).contains(start)
                        || target.getBoundingBox().inflate(mode.beamRadius).clip(start, end).isPresent()));
        for (LivingEntity target : beamTargets) {
            // Measured from the box centre, so for a large entity that touched the beam it can
            // exceed beamRadius.
            double distance = Math.sqrt(distanceToSegmentSqr(target.getBoundingBox().getCenter(), start, end));
            // Loses 30% across beamRadius, with a floor of 0.62. For SINGULAR (1250, radius 1.65),
            // a centre on the axis takes 1250, one at 1.65 blocks takes 875, and from about 2.09
            // blocks out it takes 775, each plus the enchantment bonus.
            float damage = (float) (mode.beamDamage * beamScale
                    * Math.max(0.62D, 1.0D - (distance / Math.max(0.01D, mode.beamRadius)) * 0.30D))
                    + EndgameEnchanting.damageBonus(stack, target, 12.0F);
            // invulnerableTime is cleared before each hurt so the 45% magic follow-up is not
            // absorbed by the hit just before it; the follow-up also carries the bonus.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), damage);
            target.invulnerableTime = 0;
            target.hurt(level.damageSources().magic(), damage * 0.45F);
            Vec3 push = target.position().subtract(player.position());
            // A target at the shooter's exact position gives no push direction, so the beam
            // direction is used.
            Vec3 pushDirection = push.lengthSqr() < 0.001D ? direction : push.normalize();
            // The push is horizontal, away from the shooter, plus a lift: SINGULAR's 2.65 gives
            // 0.18 + 0.159 = 0.339 upward.
            target.push(pushDirection.x * mode.knockback, 0.18D + mode.knockback * 0.060D, pushDirection.z * mode.knockback);
        }

        // The box is a cube; the squared-distance test below trims it to a sphere, measured to
        // each target's position.
        AABB blastBounds = new AABB(end, end).inflate(mode.impactRadius);
        List<LivingEntity> impactTargets = level.getEntitiesOfClass(LivingEntity.class, blastBounds, target ->
                target != player && target.isAlive() && !player.isAlliedTo(target));
        for (LivingEntity target : impactTargets) {
            double distance = target.distanceToSqr(end);
            if (distance > mode.impactRadius * mode.impactRadius) {
                continue;
            }
            // Damage scales from 100% at the centre to 35% at the edge: SINGULAR's 81 at end drops
            // to about 28.4 at 3.5 blocks.
            double falloff = 1.0D - Math.sqrt(distance) / Math.max(0.01D, mode.impactRadius);
            target.invulnerableTime = 0;
            target.hurt(level.damageSources().magic(), (float) (mode.impactDamage * impactScale * (0.35D + falloff * 0.65D))
                    + EndgameEnchanting.damageBonus(stack, target, 8.0F));
            Vec3 offset = target.position().subtract(end);
            Vec3 pushDirection = offset.lengthSqr() < 0.001D ? direction : offset.normalize();
            // The splash push points outward from end at 1.3 times the mode knockback, with a
            // higher lift.
            target.push(pushDirection.x * mode.knockback * 1.3D, 0.25D + mode.knockback * 0.080D, pushDirection.z * mode.knockback * 1.3D);
        }
    }

    /**
     * Second blast for BREACH only, reaching impactRadius + 2.5 = 15 blocks, stacked on the impact
     * strikeBeam already dealt.
     */
    private void detonateBreach(ServerLevel level, Player player, ItemStack stack, Mode mode, Vec3 end, Vec3 direction) {
        AABB ruptureBounds = new AABB(end, end).inflate(mode.impactRadius + 2.5D);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, ruptureBounds, target ->
                target != player && target.isAlive() && !player.isAlliedTo(target));
        for (LivingEntity target : targets) {
            double distance = Math.sqrt(target.distanceToSqr(end));
            if (distance > mode.impactRadius + 2.5D) {
                continue;
            }
            double falloff = 1.0D - distance / Math.max(0.01D, mode.impactRadius + 2.5D);
            target.invulnerableTime = 0;
            // A flat 220 plus up to 85% of impactDamage: 220 + 860 × 0.85 = 951 at the centre,
            // 585.5 at 7.5 blocks, 220 at 15.
            target.hurt(level.damageSources().magic(), (float) (220.0D + mode.impactDamage * falloff * 0.85D)
                    + EndgameEnchanting.damageBonus(stack, target, 8.0F));
            Vec3 offset = target.position().subtract(end);
            Vec3 push = offset.lengthSqr() < 0.001D ? direction : offset.normalize();
            target.push(push.x * 2.45D, 0.42D, push.z * 2.45D);
        }
        // The explosion is credited to the player; ExplosionInteraction.NONE leaves blocks intact,
        // and its damage and push add to the hits above.
        level.explode(player, end.x, end.y, end.z, 6.0F, Level.ExplosionInteraction.NONE);
        sendRailgunParticle(level, player, ParticleTypes.EXPLOSION_EMITTER, end, 2, 0.0D, 0.0D, 0.0D, 0.0D);
        sendRailgunParticle(level, player, ParticleTypes.REVERSE_PORTAL, end, 96, 5.0D, 2.2D, 5.0D, 0.18D);
        sendRailgunParticle(level, player, ParticleTypes.DRAGON_BREATH, end, 72, 4.4D, 1.4D, 4.4D, 0.08D);
    }

    private double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        // A near-zero segment would divide by almost zero, so the start point stands in.
        if (lengthSqr < 0.0001D) {
            return point.distanceToSqr(start);
        }
        // Projects onto the segment and clamps t to 0..1. E.g. segment (0,0,0)–(10,0,0) with point
        // (12,3,0) gives t = 1.2, clamped to 1, so the result is 4 + 9 = 13.
        double t = point.subtract(start).dot(segment) / lengthSqr;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return point.distanceToSqr(start.add(segment.scale(t)));
    }

    /**
     * Draws the beam only; no damage is dealt here.
     */
    private void spawnBeam(ServerLevel level, Player player, Mode mode, Vec3 start, Vec3 end, Vec3 direction) {
        double distance = start.distanceTo(end);
        // The point count is distance over visualSpacing, held to 100..1400. For SINGULAR, 360 /
        // 0.72 gives 500 steps, and since the loop includes both ends that is 501 points.
        int steps = Math.max(100, Math.min(1400, (int) Math.ceil(distance / mode.visualSpacing)));
        // This is the same frame as rightVector and upVector, built inline. Looking straight up or
        // down makes the cross product vanish, so the x axis stands in.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            Vec3 point = start.lerp(end, t);
            sendRailgunParticle(level, player, mode.primaryParticle, point, mode.primaryParticleCount, 0.018D, 0.018D, 0.018D, 0.0D);
            if (step % 2 == 0) {
                // pulse grows the side wobble from 0.35 at both ends to 1.0 mid-beam. The two
                // waves, at 36π and 30π across the beam, wind the corona and accent particles
                // around the core.
                double pulse = 0.35D + 0.65D * Math.sin(t * Math.PI);
                Vec3 coronaA = point.add(right.scale(Math.sin(t * Math.PI * 36.0D) * mode.beamRadius * 0.20D * pulse));
                Vec3 coronaB = point.add(up.scale(Math.cos(t * Math.PI * 30.0D) * mode.beamRadius * 0.17D * pulse));
                sendRailgunParticle(level, player, mode.coronaParticle, coronaA, mode.coronaParticleCount, 0.08D, 0.08D, 0.08D, mode.coronaSpeed);
                sendRailgunParticle(level, player, mode.accentParticle, coronaB, mode.accentParticleCount, 0.07D, 0.07D, 0.07D, mode.accentSpeed);
            }
            // Rings by step count: every 36th of SINGULAR's 500 steps.
            if (step % mode.ringInterval == 0) {
                sendRailgunParticle(level, player, ParticleTypes.SONIC_BOOM, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // ring is an int compared against the double distance; for 360 blocks it runs 8, 24, …
        // 360, giving 23 extra rings.
        for (int ring = 8; ring <= distance; ring += 16) {
            Vec3 point = start.add(direction.scale(ring));
            sendRailgunParticle(level, player, ParticleTypes.SONIC_BOOM, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        sendRailgunParticle(level, player, ParticleTypes.FLASH, end, 2, 0.0D, 0.0D, 0.0D, 0.0D);
        // The impact spread is 0.24 of impactRadius, 0.84 blocks for SINGULAR.
        sendRailgunParticle(level, player, mode.impactParticle, end, mode.impactParticleCount,
                mode.impactRadius * 0.24D, mode.impactRadius * 0.24D, mode.impactRadius * 0.24D, 0.07D);
    }

    private void spawnCascadeMuzzle(ServerLevel level, Player player, Vec3 start, Vec3 right, Vec3 up) {
        for (int i = -2; i <= 2; i++) {
            // Five points, i from −2 to 2, spaced 0.18 sideways and raised 0.08 per step away from
            // the centre.
            Vec3 point = start.add(right.scale(i * 0.18D)).add(up.scale(Math.abs(i) * 0.08D));
            sendRailgunParticle(level, player, ParticleTypes.ELECTRIC_SPARK, point, 12, 0.18D, 0.12D, 0.18D, 0.035D);
            sendRailgunParticle(level, player, ParticleTypes.END_ROD, point, 4, 0.06D, 0.06D, 0.06D, 0.0D);
        }
    }

    private Vec3 rightVector(Vec3 direction) {
        // Looking straight up or down leaves this near zero, so the x axis is returned instead.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.001D) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }
        return right.normalize();
    }

    private Vec3 upVector(Vec3 direction, Vec3 right) {
        Vec3 up = right.cross(direction);
        // Falls back to world up if the cross product vanishes.
        if (up.lengthSqr() < 0.001D) {
            return new Vec3(0.0D, 1.0D, 0.0D);
        }
        return up.normalize();
    }

    private void sendRailgunParticle(ServerLevel level, Player player, ParticleOptions particle, Vec3 point, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        level.sendParticles(particle, point.x, point.y, point.z, count, xOffset, yOffset, zOffset, speed);
        // Far-away particles are sent to the shooter directly with long-distance rendering enabled.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.level() == level
                && serverPlayer.position().distanceToSqr(point) > 1024.0D) {
            // The packet takes offsets and speed as floats, with count last, unlike sendParticles.
            serverPlayer.connection.send(new ClientboundLevelParticlesPacket(
                    particle, true, point.x, point.y, point.z, (float) xOffset, (float) yOffset, (float) zOffset, (float) speed, count));
        }
    }

    private void playShot(ServerLevel level, Player player, float pitch) {
        // Both sounds play at the shooter's block, the second pitched 0.35 higher.
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0F, pitch);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.25F, pitch + 0.35F);
    }

    private void spawnCharge(ServerLevel level, Player player, int usedTicks) {
        // Charge particles sit 1.45 blocks ahead, nearer than the 2.1-block firing origin.
        Vec3 muzzle = player.getEyePosition().add(player.getLookAngle().scale(1.45D));
        // charge reaches 1 at 100 ticks and stays there, so the spread shrinks from 0.18 to 0.10
        // and the count goes from 2 to 5 once ready.
        double charge = Math.min(1.0D, usedTicks / (double) CHARGE_TICKS);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, muzzle.x, muzzle.y, muzzle.z,
                usedTicks >= CHARGE_TICKS ? 5 : 2, 0.18D - charge * 0.08D, 0.18D - charge * 0.08D, 0.18D - charge * 0.08D, 0.015D);
        // Only even ticks arrive here, so this runs on multiples of 6, every third call.
        if (usedTicks % 6 == 0) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, muzzle.x, muzzle.y, muzzle.z,
                    3, 0.34D, 0.22D, 0.34D, -0.03D);
        }
    }

    private Mode getMode(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // No tag gives SINGULAR. A tag without the key reads 0, which is also SINGULAR, and an
        // unknown index falls back through byIndex.
        return tag == null ? Mode.SINGULAR : Mode.byIndex(tag.getInt(MODE_TAG));
    }

    private void setMode(ItemStack stack, Mode mode) {
        // SINGULAR is stored as absence: the key is removed and an emptied tag is dropped, so a
        // stack back in the default mode carries no tag.
        if (mode == Mode.SINGULAR) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(MODE_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }
        // Stored as an ordinal, so reordering the constants changes what saved stacks and the bolt
        // entity read.
        stack.getOrCreateTag().putInt(MODE_TAG, mode.ordinal());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint is always shown.
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is always shown; its width and colour come from the shared energy helpers.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return EndgameEnergy.barWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return EndgameEnergy.barColor(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return USE_DURATION;
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        Mode mode = getMode(stack);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_railgun").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_railgun.mode", mode.displayName()).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(mode.statsKey).withStyle(ChatFormatting.GRAY));
        // The reload is shown in seconds: 720 / 20 = 36.0 for SINGULAR.
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_railgun.cost",
                EndgameEnergy.format(mode.energyCost), mode.reloadTicks / 20.0F).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_railgun.charge", 5.0F).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon").withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_railgun.controls").withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Each mode bundles a tooltip key, combat numbers and particle styling. Its ordinal is both
     * the saved tag value and the value passed to the bolt entity.
     */
    private enum Mode {
        /**
         * Arguments follow the constructor, with accent before corona. For SINGULAR: range 360,
         * cost 420,000,000, reload 720, beam radius 1.65, impact radius 3.5, beam damage 1250,
         * impact damage 180, knockback 2.65, spacing 0.72, a ring every 36 steps, then the four
         * particles, counts 7, 2, 4, 26 and speeds −0.018 accent, 0.014 corona.
         */
        SINGULAR("tooltip.neotechendgame.phase_railgun.singular.stats", 360.0D, 420_000_000L, 720,
                1.65D, 3.50D, 1250.0D, 180.0D, 2.65D, 0.72D, 36,
                ParticleTypes.END_ROD, ParticleTypes.REVERSE_PORTAL, ParticleTypes.ELECTRIC_SPARK,
                ParticleTypes.ELECTRIC_SPARK, 7, 2, 4, 26, -0.018D, 0.014D),
        /**
         * Lowest per-beam damage and shortest reload, split over the five beams fireCascade draws.
         */
        CASCADE("tooltip.neotechendgame.phase_railgun.cascade.stats", 260.0D, 380_000_000L, 420,
                1.45D, 2.40D, 260.0D, 90.0D, 1.35D, 1.05D, 18,
                ParticleTypes.ELECTRIC_SPARK, ParticleTypes.END_ROD, ParticleTypes.END_ROD,
                ParticleTypes.ELECTRIC_SPARK, 3, 2, 5, 18, 0.000D, 0.020D),
        /**
         * Widest impact radius, highest impact damage, highest cost and longest reload; it also
         * feeds detonateBreach.
         */
        BREACH("tooltip.neotechendgame.phase_railgun.breach.stats", 240.0D, 640_000_000L, 860,
                4.70D, 12.50D, 420.0D, 860.0D, 3.45D, 0.92D, 28,
                ParticleTypes.REVERSE_PORTAL, ParticleTypes.DRAGON_BREATH, ParticleTypes.ELECTRIC_SPARK,
                ParticleTypes.EXPLOSION_EMITTER, 5, 3, 4, 3, -0.015D, 0.018D);

        private final String statsKey;
        private final double range;
        private final long energyCost;
        private final int reloadTicks;
        private final double beamRadius;
        private final double impactRadius;
        private final double beamDamage;
        private final double impactDamage;
        private final double knockback;
        /**
         * Blocks between beam points, before spawnBeam clamps the count.
         */
        private final double visualSpacing;
        /**
         * Steps between sonic-boom rings in spawnBeam.
         */
        private final int ringInterval;
        private final ParticleOptions primaryParticle;
        private final ParticleOptions accentParticle;
        private final ParticleOptions coronaParticle;
        private final ParticleOptions impactParticle;
        private final int primaryParticleCount;
        private final int accentParticleCount;
        private final int coronaParticleCount;
        private final int impactParticleCount;
        private final double accentSpeed;
        private final double coronaSpeed;

        Mode(String statsKey, double range, long energyCost, int reloadTicks, double beamRadius, double impactRadius,
                double beamDamage, double impactDamage, double knockback, double visualSpacing, int ringInterval,
                ParticleOptions primaryParticle, ParticleOptions accentParticle, ParticleOptions coronaParticle,
                ParticleOptions impactParticle, int primaryParticleCount, int accentParticleCount,
                int coronaParticleCount, int impactParticleCount, double accentSpeed, double coronaSpeed) {
            this.statsKey = statsKey;
            this.range = range;
            this.energyCost = energyCost;
            this.reloadTicks = reloadTicks;
            this.beamRadius = beamRadius;
            this.impactRadius = impactRadius;
            this.beamDamage = beamDamage;
            this.impactDamage = impactDamage;
            this.knockback = knockback;
            this.visualSpacing = visualSpacing;
            this.ringInterval = ringInterval;
            this.primaryParticle = primaryParticle;
            this.accentParticle = accentParticle;
            this.coronaParticle = coronaParticle;
            this.impactParticle = impactParticle;
            this.primaryParticleCount = primaryParticleCount;
            this.accentParticleCount = accentParticleCount;
            this.coronaParticleCount = coronaParticleCount;
            this.impactParticleCount = impactParticleCount;
            this.accentSpeed = accentSpeed;
            this.coronaSpeed = coronaSpeed;
        }

        private Mode next() {
            // Wraps around, so BREACH cycles back to SINGULAR.
            return values()[(ordinal() + 1) % values().length];
        }

        private Component displayName() {
            // Locale.ROOT keeps the lower-cased key the same under any default locale.
            return Component.translatable("tooltip.neotechendgame.phase_railgun.mode." + name().toLowerCase(Locale.ROOT));
        }

        private static Mode byIndex(int index) {
            // Negative or too-large indices give SINGULAR instead of throwing.
            return index >= 0 && index < values().length ? values()[index] : SINGULAR;
        }
    }
}
