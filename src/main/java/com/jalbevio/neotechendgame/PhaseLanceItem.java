/*
 * Implements a sword that, when used, spends stored energy and fires a hitscan beam in one of
 * three modes kept in the stack's NBT; sneak-use cycles the mode instead. A shot runs from use
 * through fire, which clips the view ray against blocks, and then to the handler for the current
 * mode. Each handler finds living targets along the segment with findTargets, applies damage and
 * knockback, and draws a particle beam through sendLanceParticle. Nova also picks an impact point
 * by proximity when no entity is hit directly, then applies an area blast with falloff. use is the
 * only caller of fire and always passes a charge of 1.0, so every shot uses each mode's maximum
 * range.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PhaseLanceItem extends SwordItem {
    private static final String MODE_TAG = "PhaseMode";
    /**
     * Energy units taken per shot by EndgameEnergy.tryUseAndWarn; if that returns false, nothing
     * fires.
     */
    private static final long PHASE_SHOT_COST = 1_500_000L;
    /**
     * Shared base for the Nova proximity lock radius (plus charge * 2.75) and the blast radius
     * (plus charge * 3.0). At charge 1.0 these are 8.5 and 8.75.
     */
    private static final double NOVA_AREA_RADIUS = 5.75D;
    /**
     * Every mode range (170 to 320) exceeds this cap, so a Nova shot that hits no block bursts at
     * most 128 blocks out.
     */
    private static final double NOVA_AIRBURST_RANGE = 128.0D;

    public PhaseLanceItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 12, -2.2F, properties);
    }

    @Override
    public int getEnchantmentValue() {
        return EndgameEnchanting.MELEE_VALUE;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.MELEE_VALUE;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return EndgameEnchanting.meleeCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server changes the mode. The client still returns sidedSuccess so both sides
        // agree the use succeeded.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                LanceMode mode = getMode(stack).next();
                setMode(stack, mode);
                player.displayClientMessage(Component.translatable("message.neotechendgame.phase_lance.mode", mode.displayName()), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        LanceMode mode = getMode(stack);
        // On the client the instanceof test fails first, so energy is only drawn on the server.
        if (level instanceof ServerLevel serverLevel && EndgameEnergy.tryUseAndWarn(stack, player, PHASE_SHOT_COST)) {
            fire(serverLevel, player, stack, mode, 1.0F);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private void fire(ServerLevel level, Player player, ItemStack stack, LanceMode mode, float charge) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        double range = mode.range(charge);
        Vec3 fullEnd = start.add(look.scale(range));
        // Blocks are traced by collision shape and fluids are ignored. blockEnd is either the
        // block hit point or the full-range end, so entity searches stop at walls.
        BlockHitResult blockHit = level.clip(new ClipContext(start, fullEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockEnd = blockHit.getType() == HitResult.Type.MISS ? fullEnd : blockHit.getLocation();

        switch (mode) {
            case FOCUS -> fireFocus(level, player, stack, start, blockEnd, look, charge);
            case RIFT -> fireRift(level, player, stack, start, blockEnd, look, charge);
            case NOVA -> fireNova(level, player, stack, start, blockEnd, look, blockHit.getType() != HitResult.Type.MISS, charge);
        }
    }

    private void fireFocus(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 blockEnd, Vec3 look, float charge) {
        // lookRange stretches the search box along the shot only as far as blockEnd. The 0.45
        // inflation makes this the narrowest of the three beams.
        PhaseHit target = findFirstTarget(level, player, start, blockEnd, look.scale(start.distanceTo(blockEnd)), 0.45D);
        Vec3 end = target == null ? blockEnd : target.hitPos();
        if (target != null) {
            // At charge 1.0 the base damage is 24 + 72 = 96, plus the enchantment bonus computed
            // with factor 3.0.
            target.entity().hurt(player.damageSources().playerAttack(player), 24.0F + charge * 72.0F + EndgameEnchanting.damageBonus(stack, target.entity(), 3.0F));
            Vec3 push = look.scale(0.70D + charge * 0.80D);
            target.entity().push(push.x, 0.08D + charge * 0.12D, push.z);
        }
        spawnBeam(level, player, start, end, charge, ParticleTypes.END_ROD, ParticleTypes.REVERSE_PORTAL, 2.0D);
        sendLanceParticle(level, player, ParticleTypes.FLASH, end, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.55F - charge * 0.35F);
    }

    private void fireRift(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 blockEnd, Vec3 look, float charge) {
        List<PhaseHit> targets = findTargets(level, player, start, blockEnd, look.scale(start.distanceTo(blockEnd)), 0.95D);
        int hitCount = 0;
        for (PhaseHit target : targets) {
            // The post-increment checks the count before each hit, so the 12 nearest targets are
            // struck and the loop breaks on the 13th.
            if (hitCount++ >= 12) {
                break;
            }
            target.entity().hurt(player.damageSources().playerAttack(player), 16.0F + charge * 38.0F + EndgameEnchanting.damageBonus(stack, target.entity(), 2.2F));
            // Knockback points from the target back toward the shooter, pulling it in. Its
            // horizontal strength at charge 1.0 is 0.28.
            Vec3 pull = player.position().subtract(target.entity().position()).normalize().scale(0.10D + charge * 0.18D);
            target.entity().push(pull.x, 0.12D, pull.z);
            sendLanceParticle(level, player, ParticleTypes.SWEEP_ATTACK, target.hitPos(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        spawnBeam(level, player, start, blockEnd, charge, ParticleTypes.ELECTRIC_SPARK, ParticleTypes.PORTAL, 1.2D);
        sendLanceParticle(level, player, ParticleTypes.SONIC_BOOM, blockEnd, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.75F, 1.45F - charge * 0.20F);
    }

    private void fireNova(ServerLevel level, Player player, ItemStack stack, Vec3 start, Vec3 blockEnd, Vec3 look, boolean hitBlock, float charge) {
        PhaseHit target = findFirstTarget(level, player, start, blockEnd, look.scale(start.distanceTo(blockEnd)), 0.60D);
        // The impact point is chosen in order: the first entity the beam touches, then the nearest
        // proximity lock, then the fallback point.
        Vec3 end = target == null
                ? findNovaProximityImpact(level, player, start, look, blockEnd, hitBlock, charge)
                        .orElseGet(() -> novaFallbackImpact(start, blockEnd, look, hitBlock))
                : target.hitPos();
        if (target != null) {
            target.entity().hurt(player.damageSources().playerAttack(player), 14.0F + charge * 28.0F + EndgameEnchanting.damageBonus(stack, target.entity(), 2.0F));
        }
        spawnBeam(level, player, start, end, charge, ParticleTypes.FLAME, ParticleTypes.END_ROD, 1.45D);
        explodeNovaImpact(level, player, stack, end, charge);
    }

    private Vec3 novaFallbackImpact(Vec3 start, Vec3 blockEnd, Vec3 look, boolean hitBlock) {
        if (hitBlock) {
            // The point is pulled back 0.18 blocks along the look vector so the burst sits in
            // front of the block face rather than inside it.
            return blockEnd.subtract(look.normalize().scale(0.18D));
        }
        // Without a block hit, blockEnd is the full-range end, so this yields an airburst at
        // min(128, range), e.g. 128 for Nova's 240.
        double distance = Math.min(NOVA_AIRBURST_RANGE, start.distanceTo(blockEnd));
        return start.add(look.normalize().scale(distance));
    }

    private Optional<Vec3> findNovaProximityImpact(ServerLevel level, Player player, Vec3 start, Vec3 look, Vec3 blockEnd, boolean hitBlock, float charge) {
        Vec3 direction = look.normalize();
        double maxDistance = hitBlock ? start.distanceTo(blockEnd) : Math.min(NOVA_AIRBURST_RANGE, start.distanceTo(blockEnd));
        double lockRadius = NOVA_AREA_RADIUS + charge * 2.75D;
        // The box covers the shooter plus the whole path and is padded by the lock radius plus
        // 1.5. This way entities to the side of the line are also considered.
        AABB searchBox = player.getBoundingBox().expandTowards(direction.scale(maxDistance)).inflate(lockRadius + 1.5D);

        // Among all candidates, the projected point closest to the shooter wins.
        return level.getEntitiesOfClass(LivingEntity.class, searchBox, entity -> entity.isAlive() && entity != player && !player.isAlliedTo(entity)).stream()
                .map(entity -> proximityImpact(start, direction, maxDistance, blockEnd, hitBlock, lockRadius, entity))
                .flatMap(Optional::stream)
                .min(Comparator.comparingDouble(impact -> start.distanceToSqr(impact)));
    }

    private Optional<Vec3> proximityImpact(Vec3 start, Vec3 direction, double maxDistance, Vec3 blockEnd, boolean hitBlock, double lockRadius, LivingEntity entity) {
        Vec3 center = entity.getBoundingBox().getCenter();
        // along is the distance of the entity's centre measured along the unit direction. Values
        // under 1.5 reject entities behind the shooter or almost on top of it.
        double along = center.subtract(start).dot(direction);
        if (along < 1.5D || along > maxDistance) {
            return Optional.empty();
        }

        Vec3 projected = start.add(direction.scale(along));
        // With a block hit, projections past the block are rejected. Squared distances are
        // compared, which gives the same order without a square root.
        if (hitBlock && projected.distanceToSqr(start) > blockEnd.distanceToSqr(start)) {
            return Optional.empty();
        }

        // Lateral distance is measured to the nearest point of the entity's box, not its centre.
        // With a lock radius of 8.5, an entity whose box comes within 8.5 blocks of the beam line
        // locks on, and the impact is the point on the line, not the entity itself.
        double lateralDistanceSqr = distanceToAabbSqr(projected, entity.getBoundingBox());
        return lateralDistanceSqr <= lockRadius * lockRadius ? Optional.of(projected) : Optional.empty();
    }

    private void explodeNovaImpact(ServerLevel level, Player player, ItemStack stack, Vec3 end, float charge) {
        // At charge 1.0 the radius is 8.75 and the base damage is 78.
        double radius = NOVA_AREA_RADIUS + charge * 3.0D;
        float damage = 26.0F + charge * 52.0F;
        AABB blastBox = new AABB(end, end).inflate(radius);

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, blastBox, other -> other.isAlive() && other != player && !player.isAlliedTo(other))) {
            // The distance is measured to the box surface, so an entity containing the blast point
            // is at distance 0 and takes full damage.
            double distance = Math.sqrt(distanceToAabbSqr(end, entity.getBoundingBox()));
            if (distance > radius) {
                continue;
            }
            // Falloff is linear, from 1.0 at the centre to 0.45 at the edge. For example, at 4.375
            // blocks with charge 1.0: 1 - 0.5 * 0.55 = 0.725, giving 78 * 0.725 = 56.55 before the
            // bonus.
            float falloff = 1.0F - (float) (distance / radius) * 0.55F;
            // Clearing invulnerableTime before each hurt lets both hits land in the same tick. The
            // second, magic hit deals 35% of the falloff damage with no enchantment bonus.
            entity.invulnerableTime = 0;
            entity.hurt(player.damageSources().playerAttack(player), damage * falloff + EndgameEnchanting.damageBonus(stack, entity, 2.0F));
            entity.invulnerableTime = 0;
            entity.hurt(level.damageSources().magic(), damage * falloff * 0.35F);
            Vec3 push = entity.position().subtract(end).normalize().scale(1.05D + charge * 0.65D);
            entity.push(push.x, 0.28D + charge * 0.18D, push.z);
        }
        // ExplosionInteraction.NONE leaves blocks intact. The power is 2.2 + 2.8 * charge, which
        // is 5.0 at charge 1.0.
        level.explode(player, end.x, end.y, end.z, 2.2F + charge * 2.8F, Level.ExplosionInteraction.NONE);
        // The shooter is also sent its own explosion packet, on top of what the level broadcasts.
        sendGuaranteedNovaExplosion(player, end, charge);
        sendLanceParticle(level, player, ParticleTypes.EXPLOSION_EMITTER, end, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        sendLanceParticle(level, player, ParticleTypes.EXPLOSION, end, 6 + Mth.ceil(charge * 8.0F), 0.25D, 0.20D, 0.25D, 0.02D);
        sendLanceParticle(level, player, ParticleTypes.LAVA, end, 8 + Mth.ceil(charge * 18.0F), 0.45D, 0.35D, 0.45D, 0.04D);
        level.playSound(null, end.x, end.y, end.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.35F, 0.85F);
    }

    private void sendGuaranteedNovaExplosion(Player player, Vec3 end, float charge) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The packet lists no affected blocks and a null knockback vector, so it carries only
            // the visual and sound of the blast.
            serverPlayer.connection.send(new ClientboundExplodePacket(
                    end.x, end.y, end.z,
                    2.2F + charge * 2.8F,
                    List.of(),
                    null,
                    Explosion.BlockInteraction.KEEP,
                    ParticleTypes.EXPLOSION,
                    ParticleTypes.EXPLOSION_EMITTER,
                    SoundEvents.GENERIC_EXPLODE
            ));
        }
    }

    /**
     * Clamping each axis gives the box point nearest to the given point. The result is 0 when the
     * point lies inside the box.
     */
    private double distanceToAabbSqr(Vec3 point, AABB box) {
        double x = Mth.clamp(point.x, box.minX, box.maxX);
        double y = Mth.clamp(point.y, box.minY, box.maxY);
        double z = Mth.clamp(point.z, box.minZ, box.maxZ);
        return point.distanceToSqr(x, y, z);
    }

    @Nullable
    private PhaseHit findFirstTarget(ServerLevel level, Player player, Vec3 start, Vec3 end, Vec3 lookRange, double inflate) {
        List<PhaseHit> targets = findTargets(level, player, start, end, lookRange, inflate);
        return targets.isEmpty() ? null : targets.get(0);
    }

    private List<PhaseHit> findTargets(ServerLevel level, Player player, Vec3 start, Vec3 end, Vec3 lookRange, double inflate) {
        // The search box gets 0.55 of padding beyond the per-entity inflation.
        AABB searchBox = player.getBoundingBox().expandTowards(lookRange).inflate(inflate + 0.55D);
        List<PhaseHit> targets = new ArrayList<>();
        // level.getEntities excludes the shooter itself, and canStrike filters the rest.
        for (Entity entity : level.getEntities(player, searchBox, other -> canStrike(player, other))) {
            // Each box is inflated by the mode's width and clipped against the segment. The hit
            // point is where the segment enters that box.
            Optional<Vec3> clipped = entity.getBoundingBox().inflate(inflate).clip(start, end);
            // The cast holds because canStrike only admits LivingEntity.
            clipped.ifPresent(hit -> targets.add(new PhaseHit((LivingEntity) entity, hit, start.distanceToSqr(hit))));
        }
        // Targets are sorted nearest first by squared distance. findFirstTarget takes index 0 and
        // Rift processes them in this order.
        targets.sort(Comparator.comparingDouble(PhaseHit::distance));
        return targets;
    }

    private boolean canStrike(Player player, Entity entity) {
        return entity instanceof LivingEntity living
                && living.isAlive()
                && living.isPickable()
                && !player.isAlliedTo(living);
    }

    private void spawnBeam(ServerLevel level, Player player, Vec3 start, Vec3 end, float charge, ParticleOptions primary, ParticleOptions accent, double density) {
        double distance = start.distanceTo(end);
        // The step count is distance * density, clamped to between 4 and 1200. For example, a full
        // 320-block Focus beam at density 2.0 gives 640 points.
        int steps = Math.max(4, Math.min(1200, Mth.ceil(distance * density)));
        Vec3 delta = end.subtract(start).scale(1.0D / steps);

        for (int step = 1; step <= steps; step++) {
            Vec3 point = start.add(delta.scale(step));
            // Every third point uses the accent particle. At charge 0.95 or more, even-numbered
            // points emit two particles instead of one.
            sendLanceParticle(level, player, step % 3 == 0 ? accent : primary, point, charge >= 0.95F && step % 2 == 0 ? 2 : 1, 0.018D, 0.018D, 0.018D, 0.0D);
        }
    }

    private void sendLanceParticle(ServerLevel level, Player player, ParticleOptions particle, Vec3 point, int count, double xOffset, double yOffset, double zOffset, double speed) {
        level.sendParticles(particle, point.x, point.y, point.z, count, xOffset, yOffset, zOffset, speed);
        // Points beyond 32 blocks are resent to the shooter with the long-distance flag so the beam stays visible
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.level() == level && serverPlayer.position().distanceToSqr(point) > 1_024.0D) {
            serverPlayer.connection.send(new ClientboundLevelParticlesPacket(particle, true, point.x, point.y, point.z, (float) xOffset, (float) yOffset, (float) zOffset, (float) speed, count));
        }
    }

    private LanceMode getMode(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A stack with no tag is in FOCUS mode. A missing key reads as 0, which is also FOCUS.
        return tag == null ? LanceMode.FOCUS : LanceMode.byIndex(tag.getInt(MODE_TAG));
    }

    private void setMode(ItemStack stack, LanceMode mode) {
        // FOCUS is stored as the absence of the key, and an emptied tag is dropped entirely. This
        // leaves such a stack with the same tag as one whose mode was never changed.
        if (mode == LanceMode.FOCUS) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(MODE_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }
        // The enum ordinal is what gets saved. Reordering the constants would change the mode of
        // existing stacks.
        stack.getOrCreateTag().putInt(MODE_TAG, mode.ordinal());
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is always shown; its width and colour come from the stack's stored energy via
        // EndgameEnergy.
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
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        LanceMode mode = getMode(stack);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_lance").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_lance.mode", mode.displayName()).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(mode.statsKey()).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon").withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_lance.controls").withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Each mode stores a tooltip stats key and a range that is interpolated between its min and
     * max by the charge.
     */
    private enum LanceMode {
        FOCUS("tooltip.neotechendgame.phase_lance.focus.stats", 260.0D, 320.0D),
        RIFT("tooltip.neotechendgame.phase_lance.rift.stats", 210.0D, 280.0D),
        NOVA("tooltip.neotechendgame.phase_lance.nova.stats", 170.0D, 240.0D);

        private final String statsKey;
        private final double minRange;
        private final double maxRange;

        LanceMode(String statsKey, double minRange, double maxRange) {
            this.statsKey = statsKey;
            this.minRange = minRange;
            this.maxRange = maxRange;
        }

        public LanceMode next() {
            // The cycle wraps around: FOCUS → RIFT → NOVA → FOCUS.
            return values()[(ordinal() + 1) % values().length];
        }

        public String statsKey() {
            return statsKey;
        }

        public Component displayName() {
            return Component.translatable("tooltip.neotechendgame.phase_lance.mode." + name().toLowerCase(Locale.ROOT));
        }

        public double range(float charge) {
            // Range is a linear interpolation, e.g. FOCUS at charge 0.5 gives 260 + 60 * 0.5 =
            // 290.
            return minRange + (maxRange - minRange) * charge;
        }

        private static LanceMode byIndex(int index) {
            // Negative or too-large stored indices fall back to FOCUS rather than throwing.
            return index >= 0 && index < values().length ? values()[index] : FOCUS;
        }
    }

    /**
     * distance holds the squared distance from the shot start and is used only for sorting.
     */
    private record PhaseHit(LivingEntity entity, Vec3 hitPos, double distance) {}
}
