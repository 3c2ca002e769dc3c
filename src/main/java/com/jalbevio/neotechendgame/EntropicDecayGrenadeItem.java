/*
 * Throws a decay grenade and applies the decay it causes: nearby living targets lose most of their
 * armour and toughness and take extra damage until the decay expires. The item spawns the grenade
 * entity, and the entity calls burst on impact. Burst applies attribute modifiers, the effect and
 * a timed entry in a static map keyed by entity UUID. onLivingDamage reads that map to scale
 * damage, and onLevelTick drops expired entries for its own dimension and strips their modifiers
 * and effect.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.jetbrains.annotations.Nullable;

public final class EntropicDecayGrenadeItem extends Item {
    /**
     * Decay length: 20 × 15 = 300 ticks, used both as the effect duration and as the offset added
     * to game time for expiry.
     */
    private static final int DECAY_TICKS = 20 * 15;
    private static final double RADIUS = 5.5D;
    /**
     * Fixed modifier IDs let removeModifiers find and remove exactly the modifiers this item
     * added.
     */
    private static final UUID ARMOR_DECAY_UUID = UUID.fromString("16a5f3dc-2a9b-40bb-89a6-31a1b0a1bb7e");
    private static final UUID TOUGHNESS_DECAY_UUID = UUID.fromString("b0d0db69-29bd-4fb9-b8f0-37211f38f456");
    /**
     * One map for the whole server, shared by every level; there is one entry per target UUID, so
     * a new hit overwrites the old dimension and expiry.
     */
    private static final Map<UUID, DecayState> DECAYED = new HashMap<>();

    public EntropicDecayGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel) {
            // The grenade spawns 0.9 blocks ahead of the eyes; a still player throws at 0.92
            // blocks per tick, and 35% of the player's own motion is added on top.
            Vec3 look = player.getViewVector(1.0F).normalize();
            EntropicDecayGrenadeEntity grenade = new EntropicDecayGrenadeEntity(
                    serverLevel,
                    player,
                    player.getEyePosition().add(look.scale(0.9D)),
                    look.scale(0.92D).add(player.getDeltaMovement().scale(0.35D))
            );
            serverLevel.addFreshEntity(grenade);
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.8F, 0.48F);
            // Creative players keep the grenade.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // Both sides report success, so the client plays the hand swing while only the server
        // spawns the entity.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    static void burst(ServerLevel level, Vec3 center, @Nullable Player owner) {
        // The search box is a cube reaching 5.5 blocks from the centre on each axis, not a sphere,
        // so targets near its corners, up to about 9.5 blocks away, are included.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(RADIUS),
                LivingEntity::isAlive
        )) {
            // Spectators are skipped; when there is an owner, anything the owner counts as allied
            // is spared.
            if (!target.isSpectator() && (owner == null || !owner.isAlliedTo(target))) {
                applyDecay(level, target);
            }
        }

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z,
                90, RADIUS * 0.42D, 0.8D, RADIUS * 0.42D, 0.12D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                54, RADIUS * 0.35D, 0.55D, RADIUS * 0.35D, 0.04D);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y + 0.1D, center.z,
                20, RADIUS * 0.2D, 0.25D, RADIUS * 0.2D, 0.02D);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 1.1F, 0.35F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    private static void applyDecay(ServerLevel level, LivingEntity target) {
        // Old decay modifiers are removed first because adding a modifier whose UUID is already
        // present throws; a second hit therefore refreshes the decay instead of failing.
        removeModifiers(target);
        addModifier(target.getAttribute(Attributes.ARMOR), ARMOR_DECAY_UUID, "Entropic armor decay");
        addModifier(target.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_DECAY_UUID, "Entropic toughness decay");
        // Expiry is an absolute game time in this dimension, which onLevelTick compares against.
        DECAYED.put(target.getUUID(), new DecayState(level.dimension(), level.getGameTime() + DECAY_TICKS));
        // Same 300-tick duration as the map entry; not ambient, with visible particles and icon.
        target.addEffect(new MobEffectInstance(NeoTechEndgame.ENTROPIC_DECAY.get(), DECAY_TICKS, 0, false, true, true));
        if (target instanceof Player player) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.entropic_decay.applied"), true);
        }
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY(0.55D), target.getZ(),
                24, 0.35D, 0.62D, 0.35D, 0.065D);
    }

    private static void addModifier(@Nullable AttributeInstance instance, UUID uuid, String name) {
        if (instance != null) {
            // MULTIPLY_TOTAL with -0.80 multiplies the final value by 0.2, so 20 armour becomes 4.
            instance.addTransientModifier(new AttributeModifier(uuid, name, -0.80D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    static void onLivingDamage(LivingDamageEvent event) {
        // The bonus depends only on the map entry, not the effect, so it lasts until onLevelTick
        // drops the entry; a 10-damage hit becomes 18.
        if (DECAYED.containsKey(event.getEntity().getUUID())) {
            event.setAmount(event.getAmount() * 1.80F);
        }
    }

    static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level per tick, after that level's own update.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Expire decay entries belonging to this dimension and strip their modifiers.
        Iterator<Map.Entry<UUID, DecayState>> iterator = DECAYED.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DecayState> entry = iterator.next();
            DecayState state = entry.getValue();
            // Only this level's entries are checked, against this level's game time, because each
            // expiry was recorded from the level the target was in.
            if (state.dimension.equals(level.dimension()) && level.getGameTime() >= state.expireTick) {
                // A player who has moved to another dimension is found through the player list.
                // Any other target not found in this level keeps its modifiers, but its entry is
                // still dropped, which ends the damage bonus.
                LivingEntity target = level.getEntity(entry.getKey()) instanceof LivingEntity found ? found
                        : level.getServer().getPlayerList().getPlayer(entry.getKey());
                if (target != null) {
                    removeModifiers(target);
                    target.removeEffect(NeoTechEndgame.ENTROPIC_DECAY.get());
                }
                iterator.remove();
            }
        }
    }

    private static void removeModifiers(LivingEntity target) {
        removeModifier(target.getAttribute(Attributes.ARMOR), ARMOR_DECAY_UUID);
        removeModifier(target.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_DECAY_UUID);
    }

    private static void removeModifier(@Nullable AttributeInstance instance, UUID uuid) {
        // Removal only happens when this item's modifier is present on the attribute.
        if (instance != null && instance.getModifier(uuid) != null) {
            instance.removeModifier(uuid);
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.entropic_decay_grenade")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.entropic_decay_grenade.decay")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.entropic_decay_grenade.stats")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * The dimension the decay was applied in and the absolute game tick at which it ends.
     */
    private record DecayState(ResourceKey<Level> dimension, long expireTick) {
    }
}
