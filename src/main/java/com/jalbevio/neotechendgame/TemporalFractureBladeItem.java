/*
 * A netherite-tier sword whose player hit on the server, when not on cooldown and when the stack's
 * energy covers the cost, freezes the target for a fixed time. A frozen mob has its AI turned off,
 * its motion is zeroed and it gets slowness and mining fatigue. While it is frozen, onLivingHurt
 * cancels incoming damage and sums it. onLevelTick holds each frozen entity still every tick and,
 * at the release tick, restores its AI and deals the summed damage as one hit. The static
 * FROZEN_TARGETS map, keyed by entity UUID, links freeze, the hurt handler and the tick handler.
 */
package com.jalbevio.neotechendgame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.living.LivingHurtEvent;

import org.jetbrains.annotations.Nullable;

public final class TemporalFractureBladeItem extends SwordItem {
    /**
     * Charge taken from the stack for each freeze; if tryUseAndWarn refuses it, the hit lands
     * normally with no freeze and no cooldown.
     */
    private static final long FRACTURE_COST = 5_000_000L;
    /**
     * Freeze length in game ticks; the effects get 10 more ticks, so they last until just after
     * the release.
     */
    private static final int FREEZE_TICKS = 100;
    /**
     * The cooldown is longer than the freeze, so one player's blade cannot freeze again until the
     * last freeze has been released.
     */
    private static final int COOLDOWN_TICKS = 160;
    /**
     * Holds one entry per entity UUID across all levels; the tick handler uses the stored
     * dimension to pick which level handles each entry.
     */
    private static final Map<UUID, FrozenTarget> FROZEN_TARGETS = new HashMap<>();

    public TemporalFractureBladeItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 20, 3.0F, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    public int getEnchantmentValue() {
        return EndgameEnchanting.MELEE_VALUE;
    }

    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.MELEE_VALUE;
    }

    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Accepts an enchantment if either the mod's melee rule or the vanilla sword rule allows
        // it.
        return EndgameEnchanting.meleeCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The vanilla sword handling runs first and its result is returned unchanged, whether or
        // not a freeze follows.
        boolean result = super.hurtEnemy(stack, target, attacker);
        if (attacker instanceof Player player && target.level() instanceof ServerLevel level) {
            // The cooldown is checked first, so the && short-circuit spends no charge while the
            // blade is cooling down.
            if (!player.getCooldowns().isOnCooldown(this) && EndgameEnergy.tryUseAndWarn(stack, player, FRACTURE_COST)) {
                freeze(level, player, target);
                player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
            }
        }
        return result;
    }

    private void freeze(ServerLevel level, Player player, LivingEntity target) {
        // When the target is frozen again, the old entry's AI flag is restored first, so hadNoAi
        // below reads the mob's own state and not the true set by the earlier freeze. The old
        // entry's queued damage is dropped without being dealt.
        FrozenTarget previous = FROZEN_TARGETS.remove(target.getUUID());
        if (previous != null) {
            previous.restore(target);
        }
        boolean hadNoAi = target instanceof Mob mob && mob.isNoAi();
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
        }
        FROZEN_TARGETS.put(target.getUUID(), new FrozenTarget(level.dimension(), level.getGameTime() + FREEZE_TICKS, hadNoAi, player.damageSources().playerAttack(player)));
        target.setDeltaMovement(0.0, 0.0, 0.0);
        // Marks the zeroed motion to be sent to clients, so the target stops on screen too.
        target.hurtMarked = true;
        // Amplifier 255 slowness stops walking; the flags make it ambient, without particles, but
        // with an icon.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FREEZE_TICKS + 10, 255, true, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FREEZE_TICKS + 10, 6, true, false, true));

        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(0.55), target.getZ(), 54, 0.4, 0.7, 0.4, 0.025);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY(0.55), target.getZ(), 42, 0.32, 0.6, 0.32, 0.055);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.62F);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, 1.85F);
    }

    /**
     * Cancels damage to a frozen entity and adds it to the queue, keeping the source of the latest
     * hit. The amount is taken before armour and effects reduce it, as the release hit is reduced
     * by them. The releasing flag lets the release hit through instead of queuing it again.
     */
    static void onLivingHurt(LivingHurtEvent event) {
        FrozenTarget frozen = FROZEN_TARGETS.get(event.getEntity().getUUID());
        if (frozen == null || frozen.releasing) {
            return;
        }
        // Hits of 6 and 4 during one freeze add to 10, dealt at release with the source of the
        // 4-point hit.
        frozen.queuedDamage += event.getAmount();
        frozen.lastSource = event.getSource();
        event.setCanceled(true);
    }

    static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on a server level is handled, and each call touches only the entries
        // of its own dimension.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        Iterator<Map.Entry<UUID, FrozenTarget>> iterator = FROZEN_TARGETS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, FrozenTarget> entry = iterator.next();
            FrozenTarget frozen = entry.getValue();
            if (!frozen.dimension.equals(level.dimension())) {
                continue;
            }
            Entity entity = level.getEntity(entry.getKey());
            // An unloaded entity was saved with its AI off, so its entry is kept until it is
            // loaded again and released. A player online in another dimension is not kept.
            if (entity == null && level.getServer().getPlayerList().getPlayer(entry.getKey()) == null) {
                continue;
            }
            // If the entity is elsewhere or dead, its entry is dropped without restoring AI and
            // without dealing the queued damage.
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                iterator.remove();
                continue;
            }
            // Runs before the release check, so the entity is also held still on its release tick.
            hold(level, target);
            // A target frozen at game time 1000 has releaseTick 1100; it is held through 1099 and
            // released on the first tick at or after 1100.
            if (level.getGameTime() < frozen.releaseTick) {
                continue;
            }
            // The entry leaves the map through the iterator before release, so there is no
            // concurrent-modification error, and the release hit finds no entry in onLivingHurt.
            iterator.remove();
            frozen.release(level, target);
        }
    }

    /**
     * Each tick, zeroes the target's motion and flags it for client sync, and every fifth tick of
     * the entity's own tickCount shows a few sparks.
     */
    private static void hold(ServerLevel level, LivingEntity target) {
        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.hurtMarked = true;
        if (target.tickCount % 5 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.55), target.getZ(), 8, 0.28, 0.55, 0.28, 0.015);
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    /**
     * The bar always shows, with width and colour taken from the stack's energy charge.
     */
    public int getBarWidth(ItemStack stack) {
        return EndgameEnergy.barWidth(stack);
    }

    public int getBarColor(ItemStack stack) {
        return EndgameEnergy.barColor(stack);
    }

    /**
     * Adds four translated lines and then the charge line from EndgameEnergy.
     */
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.temporal_fracture_blade").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.temporal_fracture_blade.fracture").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.temporal_fracture_blade.stats").withStyle(ChatFormatting.DARK_AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon").withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
    }

    /**
     * Per-entity freeze state: where and until when it is held, the mob's original AI flag, and
     * the damage queued so far.
     */
    private static final class FrozenTarget {
        private final ResourceKey<Level> dimension;
        private final long releaseTick;
        private final boolean hadNoAi;
        private DamageSource lastSource;
        private float queuedDamage;
        private boolean releasing;

        private FrozenTarget(ResourceKey<Level> dimension, long releaseTick, boolean hadNoAi, DamageSource lastSource) {
            this.dimension = dimension;
            this.releaseTick = releaseTick;
            this.hadNoAi = hadNoAi;
            this.lastSource = lastSource;
        }

        /**
         * Restores AI and plays the release effects in every case; the hit is dealt only when some
         * damage was queued.
         */
        private void release(ServerLevel level, LivingEntity target) {
            restore(target);
            level.sendParticles(ParticleTypes.SONIC_BOOM, target.getX(), target.getY(0.55), target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY(0.55), target.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, target.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0F, 0.45F);
            if (queuedDamage <= 0.0F) {
                return;
            }
            releasing = true;
            // Clears hurt-immunity ticks left by earlier hits, so the release hit is not blocked
            // or reduced by them.
            target.invulnerableTime = 0;
            target.hurt(lastSource, queuedDamage);
            // Cleared again, so the release hit leaves no immunity window against the next hit.
            target.invulnerableTime = 0;
            releasing = false;
        }

        private void restore(LivingEntity target) {
            if (target instanceof Mob mob) {
                // Sets the flag back to its value before the freeze; a living entity that is not a
                // Mob had no flag changed, so nothing is restored.
                mob.setNoAi(hadNoAi);
            }
        }
    }
}
