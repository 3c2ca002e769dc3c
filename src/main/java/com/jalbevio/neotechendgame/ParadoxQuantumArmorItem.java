/*
 * Defines the four pieces of an armor set whose stacks hold energy through EndgameEnergy and spend
 * it on powered effects, with each piece's switches kept as NBT booleans on its own stack.
 * Sneak-using a helmet, chestplate or leggings flips that piece's switch, and plain use of
 * leggings opens a menu that edits a target bitmask. An outside caller is expected to run
 * tickArmor for each player tick; it runs helmet effects, firewall, forcefield, flight and jump in
 * that order. Flight is granted and revoked through a flag in the player's persistent data, so
 * only flight this armor granted is ever taken away.
 */
package com.jalbevio.neotechendgame;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public final class ParadoxQuantumArmorItem extends ArmorItem {
    /**
     * NBT keys on the armor stack; for each boolean key, a missing tag or missing key reads as
     * enabled.
     */
    private static final String FORCEFIELD_TAG = "ForcefieldEnabled";
    private static final String FORCEFIELD_VISUAL_TAG = "ForcefieldVisualEnabled";
    private static final String FORCEFIELD_TARGET_MASK_TAG = "ForcefieldTargetMask";
    private static final String NIGHT_VISION_TAG = "NightVisionEnabled";
    private static final String FLIGHT_OVERDRIVE_TAG = "FlightOverdriveEnabled";
    /**
     * Stored in the player's persistent data rather than on an item, so it survives the chestplate
     * being removed and lets tickFlight know whether the current mayfly came from this armor.
     */
    private static final String FLIGHT_GRANT_TAG = "NeoTechEndgameParadoxFlight";
    /**
     * Nearly three times the 0.05 flying speed that tickFlight uses when overdrive is off and
     * restores on revoke.
     */
    private static final float FASTER_THAN_CREATIVE_FLIGHT_SPEED = 0.145F;
    /**
     * Energy costs per use: deflect is taken from every piece, the helmet effects once per 20
     * ticks, the firewall per trigger, the forcefield per 10-tick pulse and flight per tick while
     * flying.
     */
    private static final long DEFLECT_COST = 80000L;
    private static final long HELMET_EFFECT_COST = 26000L;
    private static final long FIREWALL_COST = 120000L;
    private static final long FORCEFIELD_COST = 32000L;
    private static final long FLIGHT_COST = 9000L;
    /**
     * Each piece has its own health UUID so the four +3 health modifiers stack to +12 instead of
     * colliding on one UUID.
     */
    private static final UUID BOOTS_SPEED_UUID = UUID.fromString("4dc3972a-79aa-4446-92e0-b8f2e472fe4c");
    private static final UUID HELMET_HEALTH_UUID = UUID.fromString("6a365d18-70fa-4ce3-8a92-185f92c61f12");
    private static final UUID CHEST_HEALTH_UUID = UUID.fromString("15d574ff-1251-4530-8f8e-75240141c459");
    private static final UUID LEGS_HEALTH_UUID = UUID.fromString("c28f073b-f1a2-4b8c-bffa-9f5e948ecf9b");
    private static final UUID BOOTS_HEALTH_UUID = UUID.fromString("3e47263c-d8df-40ec-bf4c-d05724d3d60a");
    /**
     * Used in this class only to choose the second tooltip line.
     */
    private final Upgrade upgrade;

    public ParadoxQuantumArmorItem(Type type, Upgrade upgrade, Properties properties) {
        super(EndgameArmorMaterial.PARADOX_QUANTUM, type, properties);
        this.upgrade = upgrade;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Ignores the vanilla model and renders the model that ParadoxQuantumArmorModel returns
        // for the worn slot.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return ParadoxQuantumArmorModel.modelFor(slot);
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Sneak branches are tested first, so leggings open the targeting menu only without sneak,
        // and helmet, chestplate or boots without sneak fall through to ArmorItem's normal equip
        // behaviour.
        ItemStack stack = player.getItemInHand(hand);
        if (type == Type.HELMET && player.isShiftKeyDown()) {
            // The toggle runs on both sides so the client copy updates at once, while the message
            // and effect removal happen on the server only.
            boolean enabled = !isNightVisionEnabled(stack);
            setNightVisionEnabled(stack, enabled);
            if (!level.isClientSide) {
                // Without this the active night vision would last up to 240 more ticks after being
                // switched off, because tickHelmetEffects only stops refreshing it.
                if (!enabled) {
                    player.removeEffect(MobEffects.NIGHT_VISION);
                }
                player.displayClientMessage(Component.translatable(enabled
                    ? "message.neotechendgame.paradox_quantum.night_vision_enabled"
                    : "message.neotechendgame.paradox_quantum.night_vision_disabled"), true);
            }
            // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
            // server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (type == Type.CHESTPLATE && player.isShiftKeyDown()) {
            boolean enabled = !isFlightOverdriveEnabled(stack);
            setFlightOverdriveEnabled(stack, enabled);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable(enabled
                    ? "message.neotechendgame.paradox_quantum.flight_overdrive_enabled"
                    : "message.neotechendgame.paradox_quantum.flight_overdrive_disabled"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (type == Type.LEGGINGS && player.isShiftKeyDown()) {
            boolean enabled = !isForcefieldEnabled(stack);
            setForcefieldEnabled(stack, enabled);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable(enabled
                    ? "message.neotechendgame.paradox_quantum.forcefield_enabled"
                    : "message.neotechendgame.paradox_quantum.forcefield_disabled"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (type == Type.LEGGINGS) {
            if (!level.isClientSide) {
                ItemTargetingMenu.open(level, player, hand, stack,
                    Component.translatable("menu.neotechendgame.forcefield_targeting"));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return super.use(level, player, hand);
    }

    /**
     * Requires each armor slot to hold this class with the matching piece type, so a piece of this
     * class worn in the wrong slot does not count.
     */
    public static boolean isFullSet(Player player) {
        return hasPiece(player, Type.HELMET)
            && hasPiece(player, Type.CHESTPLATE)
            && hasPiece(player, Type.LEGGINGS)
            && hasPiece(player, Type.BOOTS);
    }

    /**
     * Checks every piece before spending from any, so a hit is deflected only when all four hold
     * 80000, and a failed check drains nothing; a successful deflect costs 320000 across the set.
     */
    public static boolean tryDeflectHit(Player player) {
        if (!isFullSet(player)) {
            return false;
        }
        // Type.values() covers HELMET, CHESTPLATE, LEGGINGS and BOOTS, the same cases healthUuid's
        // switch must handle exhaustively.
        for (Type type : Type.values()) {
            if (!EndgameEnergy.hasCharge(player.getItemBySlot(type.getSlot()), DEFLECT_COST)) {
                return false;
            }
        }
        for (Type type : Type.values()) {
            EndgameEnergy.tryUse(player.getItemBySlot(type.getSlot()), DEFLECT_COST);
        }
        return true;
    }

    public static void tickArmor(Player player) {
        tickHelmetEffects(player);
        tickFirewall(player);
        tickForcefield(player);
        tickFlight(player);
        tickBootsJump(player);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> baseModifiers = super.getDefaultAttributeModifiers(slot);
        // Modifiers apply only when the stack is in its own slot; otherwise a helmet held in the
        // hand would also grant health.
        if (slot != type.getSlot()) {
            return baseModifiers;
        }
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.putAll(baseModifiers);
        // Adds 3 health, one and a half hearts, per worn piece.
        builder.put(Attributes.MAX_HEALTH, new AttributeModifier(
            healthUuid(type), "Paradox Quantum health", 3.0, AttributeModifier.Operation.ADDITION));
        if (type == Type.BOOTS) {
            // MULTIPLY_TOTAL 0.45 multiplies the final movement speed by 1.45, for example 0.1
            // becomes 0.145.
            builder.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                BOOTS_SPEED_UUID, "Paradox Quantum boots speed", 0.45, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        return builder.build();
    }

    private static UUID healthUuid(Type type) {
        return switch (type) {
            case HELMET -> HELMET_HEALTH_UUID;
            case CHESTPLATE -> CHEST_HEALTH_UUID;
            case LEGGINGS -> LEGS_HEALTH_UUID;
            case BOOTS -> BOOTS_HEALTH_UUID;
        };
    }

    private static boolean hasPiece(Player player, Type type) {
        ItemStack stack = player.getItemBySlot(type.getSlot());
        return stack.getItem() instanceof ParadoxQuantumArmorItem armor && armor.type == type;
    }

    private static void tickHelmetEffects(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!(helmet.getItem() instanceof ParadoxQuantumArmorItem armor) || armor.type != Type.HELMET) {
            return;
        }
        // The effects last 240 ticks but are refreshed every 20, so at least 220 ticks always
        // remain, above the 200-tick point where night vision starts to flicker. Water breathing
        // and night vision share one charge of 26000, and neither is applied when that charge
        // fails.
        if (player.tickCount % 20 == 0 && EndgameEnergy.tryUse(helmet, HELMET_EFFECT_COST)) {
            // Arguments mark the effect as ambient, with no particles and no icon.
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 240, 0, true, false, false));
            if (isNightVisionEnabled(helmet)) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, true, false, false));
            }
        }
    }

    /**
     * Checked every tick, but energy is only spent when the player is burning or has at least one
     * harmful effect.
     */
    private static void tickFirewall(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!(helmet.getItem() instanceof ParadoxQuantumArmorItem armor) || armor.type != Type.HELMET) {
            return;
        }
        boolean needsFirewall = player.isOnFire();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (effect.getEffect().getCategory() == MobEffectCategory.HARMFUL) {
                needsFirewall = true;
                break;
            }
        }
        if (needsFirewall && EndgameEnergy.tryUse(helmet, FIREWALL_COST)) {
            // Iterates over a copy because removeEffect changes the player's active effect map,
            // which would break iteration over the live collection.
            for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
                if (effect.getEffect().getCategory() == MobEffectCategory.HARMFUL) {
                    player.removeEffect(effect.getEffect());
                }
            }
            if (player.isOnFire()) {
                player.clearFire();
            }
        }
    }

    /**
     * Does nothing on the client, or when the leggings' forcefield switch is off.
     */
    private static void tickForcefield(Player player) {
        ItemStack leggings = player.getItemBySlot(EquipmentSlot.LEGS);
        if (!(leggings.getItem() instanceof ParadoxQuantumArmorItem armor)
            || armor.type != Type.LEGGINGS || !isForcefieldEnabled(leggings)) {
            return;
        }
        // Pulses every 10 ticks, and the 32000 is spent before any targets are found, so an empty
        // pulse still costs the full amount.
        if (!(player.level() instanceof ServerLevel level) || player.tickCount % 10 != 0
            || !EndgameEnergy.tryUse(leggings, FORCEFIELD_COST)) {
            return;
        }
        int targetMask = forcefieldTargetMask(leggings);
        // Looks 4 blocks out from the player's box in every direction, filtered by the stack's
        // target mask.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4.0),
            candidate -> TargetingGroups.allowsTarget(player, candidate, targetMask));
        for (LivingEntity target : targets) {
            Vec3 offset = target.position().subtract(player.position());
            // Targets standing inside the player are pushed along the look direction
            Vec3 direction = offset.lengthSqr() < 0.001 ? player.getLookAngle() : offset.normalize();
            // Knockback is 0.95 horizontally with a fixed 0.22 lift, so the vertical offset of the
            // target is ignored; each pulse also deals 9 damage credited to the player.
            target.push(direction.x * 0.95, 0.22, direction.z * 0.95);
            target.hurt(player.damageSources().playerAttack(player), 9.0F);
        }
        if (isForcefieldVisualEnabled(leggings)) {
            // Seven sparks spread 3.65 blocks horizontally around chest height, roughly matching
            // the 4-block reach.
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0,
                player.getZ(), 7, 3.65, 0.8, 3.65, 0.018);
        }
    }

    private static void tickFlight(Player player) {
        CompoundTag persistentData = player.getPersistentData();
        boolean grantedFlight = persistentData.getBoolean(FLIGHT_GRANT_TAG);
        ItemStack chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
        // Creative players always count as powered, and the charge check here is only hasCharge,
        // so a survival player who is not flying can keep mayfly without spending energy.
        boolean poweredFlight = player.getAbilities().instabuild
            || EndgameEnergy.hasCharge(chestplate, FLIGHT_COST);
        boolean paradoxChestplate = chestplate.getItem() instanceof ParadoxQuantumArmorItem armor
            && armor.type == Type.CHESTPLATE;
        // Charge is drained only while actually flying, and only from this armor's chestplate: 9000
        // per tick, 180000 per second at 20 ticks. Hovering permission alone needs only hasCharge.
        // Creative players pay nothing.
        boolean sustainedFlight = !player.getAbilities().flying || player.getAbilities().instabuild
            || paradoxChestplate && EndgameEnergy.tryUse(chestplate, FLIGHT_COST);
        // Example: a survival player flying with exactly 9000 left passes, tryUse spends it, and
        // on the next tick hasCharge fails, so the branch below revokes flight.
        if (paradoxChestplate && poweredFlight && sustainedFlight) {
            float flightSpeed = isFlightOverdriveEnabled(chestplate)
                ? FASTER_THAN_CREATIVE_FLIGHT_SPEED
                : 0.05F;
            // Syncing only on a change avoids sending an abilities update to the client every
            // tick.
            boolean needsSync = !grantedFlight || !player.getAbilities().mayfly
                || player.getAbilities().getFlyingSpeed() != flightSpeed;
            player.getAbilities().mayfly = true;
            player.getAbilities().setFlyingSpeed(flightSpeed);
            persistentData.putBoolean(FLIGHT_GRANT_TAG, true);
            if (needsSync) {
                player.onUpdateAbilities();
            }
            return;
        }
        // When this armor never granted flight, abilities given by other sources are left alone.
        if (!grantedFlight) {
            return;
        }
        // Creative and spectator players keep mayfly and flying, but the speed is still reset and
        // the flag cleared.
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
        }
        // Puts back the 0.05 default so overdrive speed does not outlast the armor.
        player.getAbilities().setFlyingSpeed(0.05F);
        persistentData.remove(FLIGHT_GRANT_TAG);
        player.onUpdateAbilities();
    }

    private static void tickBootsJump(Player player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (!(boots.getItem() instanceof ParadoxQuantumArmorItem armor) || armor.type != Type.BOOTS) {
            return;
        }
        // Free of energy; amplifier 4 is Jump Boost V, refreshed every 20 ticks with the same
        // 240-tick length as the helmet effects.
        if (player.tickCount % 20 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, 240, 4, true, false, false));
        }
    }

    /**
     * Defaults to enabled: null tag, missing key or stored true all return true, and only a stored
     * false disables.
     */
    private static boolean isForcefieldEnabled(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null || !tag.contains(FORCEFIELD_TAG) || tag.getBoolean(FORCEFIELD_TAG);
    }

    private static void setForcefieldEnabled(ItemStack stack, boolean enabled) {
        stack.getOrCreateTag().putBoolean(FORCEFIELD_TAG, enabled);
    }

    static boolean isForcefieldVisualEnabled(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null || !tag.contains(FORCEFIELD_VISUAL_TAG)
            || tag.getBoolean(FORCEFIELD_VISUAL_TAG);
    }

    private static void setForcefieldVisualEnabled(ItemStack stack, boolean enabled) {
        stack.getOrCreateTag().putBoolean(FORCEFIELD_VISUAL_TAG, enabled);
    }

    /**
     * Reads the current state, including the enabled default, and stores the opposite explicitly.
     */
    static void toggleForcefieldVisuals(ItemStack stack) {
        setForcefieldVisualEnabled(stack, !isForcefieldVisualEnabled(stack));
    }

    /**
     * True only for the leggings piece of this class, the one piece whose stack carries a target
     * mask.
     */
    static boolean canConfigureForcefieldTargets(ItemStack stack) {
        return stack.getItem() instanceof ParadoxQuantumArmorItem armor
            && armor.type == Type.LEGGINGS;
    }

    /**
     * Stored values go through sanitize on every read, so an out-of-range int in NBT is normalized
     * the same way as a written one; with nothing stored the mask is ENEMY_MOBS.
     */
    static int forcefieldTargetMask(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag != null && tag.contains(FORCEFIELD_TARGET_MASK_TAG)) {
            return TargetingGroups.sanitize(tag.getInt(FORCEFIELD_TARGET_MASK_TAG));
        }
        return TargetingGroups.ENEMY_MOBS;
    }

    static void toggleForcefieldTargetGroup(ItemStack stack, int targetGroup) {
        // XOR flips one group: toggling a group that is in the mask removes it, and toggling it
        // again adds it back.
        setForcefieldTargetMask(stack, forcefieldTargetMask(stack) ^ targetGroup);
    }

    private static void setForcefieldTargetMask(ItemStack stack, int targetMask) {
        int sanitized = TargetingGroups.sanitize(targetMask);
        // The default mask is not stored on the stack
        if (sanitized == TargetingGroups.ENEMY_MOBS) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(FORCEFIELD_TARGET_MASK_TAG);
                // An emptied tag is dropped to null, leaving the stack's tag in the same state as
                // one that was never configured.
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }
        stack.getOrCreateTag().putInt(FORCEFIELD_TARGET_MASK_TAG, sanitized);
    }

    private static boolean isNightVisionEnabled(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null || !tag.contains(NIGHT_VISION_TAG) || tag.getBoolean(NIGHT_VISION_TAG);
    }

    private static void setNightVisionEnabled(ItemStack stack, boolean enabled) {
        stack.getOrCreateTag().putBoolean(NIGHT_VISION_TAG, enabled);
    }

    /**
     * Defaults to enabled, so a fresh chestplate flies at 0.145 until overdrive is switched off.
     */
    private static boolean isFlightOverdriveEnabled(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null || !tag.contains(FLIGHT_OVERDRIVE_TAG)
            || tag.getBoolean(FLIGHT_OVERDRIVE_TAG);
    }

    private static void setFlightOverdriveEnabled(ItemStack stack, boolean enabled) {
        stack.getOrCreateTag().putBoolean(FLIGHT_OVERDRIVE_TAG, enabled);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always draws the enchantment glint, whatever the stack's state.
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The energy bar is always shown; its width and colour come from the stack's stored
        // charge.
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
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
                                TooltipFlag isAdvanced) {
        // Four shared lines come first, then the charge line, then lines for the piece type only.
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.paradox_quantum")
            .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable(upgrade.tooltipKey()).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.paradox_quantum.full_set")
            .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.armor")
            .withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        if (type == Type.HELMET) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.paradox_quantum.night_vision_state",
                    Component.translatable(isNightVisionEnabled(stack)
                        ? "tooltip.neotechendgame.state.enabled"
                        : "tooltip.neotechendgame.state.disabled"))
                .withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.paradox_quantum.night_vision_controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (type == Type.CHESTPLATE) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.paradox_quantum.flight_state",
                    Component.translatable(isFlightOverdriveEnabled(stack)
                        ? "tooltip.neotechendgame.paradox_quantum.flight_overdrive"
                        : "tooltip.neotechendgame.paradox_quantum.flight_normal"))
                .withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.paradox_quantum.flight_controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (type == Type.LEGGINGS) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.paradox_quantum.forcefield_state",
                    Component.translatable(isForcefieldEnabled(stack)
                        ? "tooltip.neotechendgame.state.enabled"
                        : "tooltip.neotechendgame.state.disabled"))
                .withStyle(ChatFormatting.GRAY));
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.paradox_quantum.forcefield_visual_state",
                    Component.translatable(isForcefieldVisualEnabled(stack)
                        ? "tooltip.neotechendgame.state.enabled"
                        : "tooltip.neotechendgame.state.disabled"))
                .withStyle(ChatFormatting.GRAY));
            // Shows the mask as read through forcefieldTargetMask, so the ENEMY_MOBS default is
            // displayed even when nothing is stored.
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.paradox_quantum.forcefield_targeting",
                    TargetingGroups.displayName(forcefieldTargetMask(stack)))
                .withStyle(ChatFormatting.AQUA));
            tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.paradox_quantum.forcefield_controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
            tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.paradox_quantum.forcefield_visual_controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (type == Type.BOOTS) {
            tooltipComponents.add(Component.translatable("tooltip.neotechendgame.paradox_quantum.jump")
                .withStyle(ChatFormatting.GRAY));
        }
    }

    public enum Upgrade {
        FIREWALL,
        UNTOUCHABLE_ENVELOPE,
        FORCEFIELD,
        FLIGHT;

        private String tooltipKey() {
            // Locale.ROOT keeps the lowercasing the same on every system locale, so
            // UNTOUCHABLE_ENVELOPE always becomes
            // tooltip.neotechendgame.paradox_quantum.untouchable_envelope.
            return "tooltip.neotechendgame.paradox_quantum." + name().toLowerCase(Locale.ROOT);
        }
    }
}
