/*
 * Protects the wearer of this Curios charm for as long as it holds enough stored energy. Each
 * tick, tickProtection pays the energy cost, puts out fire, refreshes a hidden fire resistance and
 * strips poison, weakness and radiation effects. Attack events from fire or radiation are
 * cancelled. Damage events from nuke shock, explosions and projectiles are scaled down and
 * clamped. Before nuke shock damage, a copy of the player's damageable gear is stored in a static
 * map keyed by UUID, and the damage step uses it to undo durability loss. The tick step drops any
 * copy whose stamp is not the current tick, so capture and damage must happen on the same player
 * tick.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingAttackEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHurtEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class NukelaceItem extends Item {
    /**
     * Energy that tryUse spends each protection tick. It is also the minimum charge isActive
     * requires before any protection applies.
     */
    private static final long PROTECTION_COST_PER_TICK = 100000L;
    private static final float NUKE_SHOCK_DAMAGE_CAP = 4.0F;
    private static final float EXPLOSION_DAMAGE_CAP = 6.0F;
    private static final float PROJECTILE_DAMAGE_CAP = 3.0F;
    /**
     * Each multiplier pairs with the cap above it, giving min(cap, max(1, amount * multiplier)).
     * An explosion of 100 becomes 8 and is capped to 6. An explosion of 5 becomes 0.4 and is
     * raised to 1, so a protected hit never drops below 1.
     */
    private static final float NUKE_SHOCK_MULTIPLIER = 0.04F;
    private static final float EXPLOSION_DAMAGE_MULTIPLIER = 0.08F;
    private static final float PROJECTILE_DAMAGE_MULTIPLIER = 0.10F;
    /**
     * Holds at most one pending gear copy per player. captureGearBeforeNukeDamage writes it, and
     * restoreGearAfterNukeDamage consumes it. It is cleared when the charm is missing or cannot
     * pay, and it is dropped once its tick stamp no longer matches.
     */
    private static final Map<UUID, GearSnapshot> PENDING_GEAR_RESTORES = new HashMap<>();

    public NukelaceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getEnchantmentValue() {
        return EndgameEnchanting.ARTIFACT_VALUE;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.ARTIFACT_VALUE;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // An enchantment is allowed if EndgameEnchanting marks it shield-compatible, or if the
        // normal item rules already allow it.
        return EndgameEnchanting.shieldCompatible(enchantment)
                || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                @Nullable Level level,
                                List<Component> tooltipComponents,
                                TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nukelace")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nukelace.blast")
                .withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nukelace.projectile")
                .withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nukelace.fire")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nukelace.immunity")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable(
                        "tooltip.neotechendgame.nukelace.energy",
                        EndgameEnergy.format(PROTECTION_COST_PER_TICK))
                .withStyle(ChatFormatting.DARK_AQUA));
        // The live charge line goes right after the per-tick cost line.
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.artifact")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    static void tickProtection(Player player) {
        Optional<ItemStack> equipped = equippedStack(player);
        // If there is no charm, or it cannot pay the full cost, any pending gear copy is removed
        // so it cannot be applied later, and no protection is given this tick.
        if (equipped.isEmpty() || !EndgameEnergy.tryUse(equipped.get(), PROTECTION_COST_PER_TICK)) {
            PENDING_GEAR_RESTORES.remove(player.getUUID());
            return;
        }

        player.clearFire();
        // Lasts 10 ticks and is shown as ambient with no particles or icon. Refreshing it every
        // powered tick keeps it from lapsing while the charm runs.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 10, 0, true, false, false));
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WEAKNESS);
        removeRadiationEffects(player);
        // Runs after the cost is paid, so copies are only pruned while the charm is powered.
        discardExpiredGearSnapshot(player);
    }

    static boolean tryBlockAttack(LivingAttackEvent event) {
        // isActive only checks the charge without spending it. The energy cost is paid in
        // tickProtection alone.
        if (!(event.getEntity() instanceof Player player) || !isActive(player)) {
            return false;
        }

        if (!isFireSource(event.getSource()) && !isMekanismRadiationSource(event.getSource())) {
            return false;
        }

        // A true result tells the caller that the attack was stopped here.
        event.setCanceled(true);
        return true;
    }

    static void captureGearBeforeNukeDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || !isActive(player)
                || !MIExplosiveRetune.isNukeShockDamage(player)) {
            return;
        }

        // Replaces any earlier copy for this player and stamps it with the current tick.
        PENDING_GEAR_RESTORES.put(player.getUUID(), GearSnapshot.capture(player));
    }

    static boolean applyDamageProtection(LivingDamageEvent event, Player player) {
        if (!isActive(player)) {
            return false;
        }

        DamageSource source = event.getSource();
        // The order of checks matters. Fire and radiation are cancelled outright. Nuke shock is
        // tested before the explosion tag, so it keeps its own cap of 4 even if the source is also
        // an explosion. For example, nuke shock of 200 becomes 8, then 4.
        if (isFireSource(source) || isMekanismRadiationSource(source)) {
            event.setCanceled(true);
            return true;
        }

        if (MIExplosiveRetune.isNukeShockDamage(player)) {
            event.setAmount(Math.min(
                    NUKE_SHOCK_DAMAGE_CAP,
                    Math.max(1.0F, event.getAmount() * NUKE_SHOCK_MULTIPLIER)));
            // Runs after the reduced amount is set and uses the copy taken in the hurt phase of
            // this same hit.
            restoreGearAfterNukeDamage(player);
            return true;
        }

        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            event.setAmount(Math.min(
                    EXPLOSION_DAMAGE_CAP,
                    Math.max(1.0F, event.getAmount() * EXPLOSION_DAMAGE_MULTIPLIER)));
            return true;
        }

        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            event.setAmount(Math.min(
                    PROJECTILE_DAMAGE_CAP,
                    Math.max(1.0F, event.getAmount() * PROJECTILE_DAMAGE_MULTIPLIER)));
            return true;
        }

        return false;
    }

    private static void restoreGearAfterNukeDamage(Player player) {
        // Removing rather than reading means a copy is restored at most once.
        GearSnapshot snapshot = PENDING_GEAR_RESTORES.remove(player.getUUID());
        if (snapshot != null) {
            snapshot.restore(player);
        }
    }

    private static void discardExpiredGearSnapshot(Player player) {
        GearSnapshot snapshot = PENDING_GEAR_RESTORES.get(player.getUUID());
        // A copy taken on an earlier tick that no nuke damage consumed is discarded.
        if (snapshot != null && snapshot.tickCount() != player.tickCount) {
            PENDING_GEAR_RESTORES.remove(player.getUUID());
        }
    }

    /**
     * Counts as equipped only when the charm has enough charge for one tick, not merely when it is
     * worn.
     */
    static boolean isEquipped(Player player) {
        return isActive(player);
    }

    private static boolean isActive(Player player) {
        return equippedStack(player)
                .filter(stack -> EndgameEnergy.hasCharge(stack, PROTECTION_COST_PER_TICK))
                .isPresent();
    }

    private static Optional<ItemStack> equippedStack(Player player) {
        // Returns empty when the player has no Curios inventory or wears no charm. Only the first
        // matching curio is used.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(NeoTechEndgame.NUKELACE.get()))
                .map(SlotResult::stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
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

    private static boolean isFireSource(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE);
    }

    private static boolean isMekanismRadiationSource(DamageSource source) {
        // First tests the damage type's registry id. If that fails, it falls back to the message
        // id containing "radiation" in any letter case.
        ResourceLocation id = source.typeHolder().unwrapKey()
                .map(key -> key.location())
                .orElse(null);
        if (id != null && isRadiationId(id)) {
            return true;
        }

        String messageId = source.getMsgId();
        return messageId != null && messageId.toLowerCase(Locale.ROOT).contains("radiation");
    }

    private static void removeRadiationEffects(Player player) {
        // Iterates over a copy because removeEffect changes the player's active effect collection
        // during the loop.
        for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
            MobEffect mobEffect = effect.getEffect();
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(mobEffect);
            if (id != null && isRadiationId(id)) {
                player.removeEffect(mobEffect);
            }
        }
    }

    private static boolean isRadiationId(ResourceLocation id) {
        String namespace = id.getNamespace();
        String path = id.getPath();
        // Any namespace matches if the path contains "radiation". The "mekanism" namespace also
        // matches any path containing "rad". For example, "mekanism:radiation" matches, while
        // another namespace with path "rad_burn" does not.
        return path.contains("radiation") || ("mekanism".equals(namespace) && path.contains("rad"));
    }

    /**
     * Each constant returns the player's live inventory list, so GearEntry.restore writes straight
     * back into the inventory.
     */
    private enum InventorySection {
        MAIN {
            @Override
            List<ItemStack> stacks(Player player) {
                return player.getInventory().items;
            }
        },
        ARMOR {
            @Override
            List<ItemStack> stacks(Player player) {
                return player.getInventory().armor;
            }
        },
        OFFHAND {
            @Override
            List<ItemStack> stacks(Player player) {
                return player.getInventory().offhand;
            }
        };

        abstract List<ItemStack> stacks(Player player);
    }

    // Copies of damageable gear taken before nuke shock damage, used to undo durability loss.
    private record GearSnapshot(int tickCount, List<GearEntry> entries) {
        /**
         * Records a copy of every non-empty damageable stack along with its section and slot
         * index. Each stack is copied so later durability loss does not change the saved state.
         */
        private static GearSnapshot capture(Player player) {
            List<GearEntry> entries = new ArrayList<>();
            captureList(entries, InventorySection.MAIN, player.getInventory().items);
            captureList(entries, InventorySection.ARMOR, player.getInventory().armor);
            captureList(entries, InventorySection.OFFHAND, player.getInventory().offhand);
            // The tick stamp is what discardExpiredGearSnapshot compares against player.tickCount.
            return new GearSnapshot(player.tickCount, List.copyOf(entries));
        }

        private static void captureList(List<GearEntry> entries,
                                        InventorySection section,
                                        List<ItemStack> stacks) {
            for (int index = 0; index < stacks.size(); index++) {
                ItemStack stack = stacks.get(index);
                if (!stack.isEmpty() && stack.isDamageableItem()) {
                    entries.add(new GearEntry(section, index, stack.copy()));
                }
            }
        }

        private void restore(Player player) {
            boolean changed = false;
            for (GearEntry entry : entries) {
                // The non-short-circuit |= makes sure every entry is restored, not just those
                // before the first change.
                changed |= entry.restore(player);
            }

            if (changed) {
                // Marks the inventory changed once, and only if some slot was actually rewritten.
                player.getInventory().setChanged();
            }
        }
    }

    private record GearEntry(InventorySection section, int index, ItemStack snapshot) {
        /**
         * Returns whether the slot was changed. Durability is only ever restored, never worsened.
         * For example, with current damage 120 and saved damage 100 the result is 100. With
         * current damage 90 and saved damage 100 the slot stays at 90 and false is returned.
         */
        private boolean restore(Player player) {
            List<ItemStack> stacks = section.stacks(player);
            // Guards against a slot index that no longer fits the list.
            if (index < 0 || index >= stacks.size()) {
                return false;
            }

            ItemStack current = stacks.get(index);
            if (current.isEmpty()) {
                // An emptied slot, such as one whose item broke, gets a fresh copy so the stored
                // copy is never placed in the inventory itself.
                stacks.set(index, snapshot.copy());
                return true;
            }

            // If the slot now holds a different item, or one that can no longer take damage, it is
            // left alone.
            if (current.getItem() != snapshot.getItem() || !current.isDamageableItem()) {
                return false;
            }

            int restoredDamage = Math.min(current.getDamageValue(), snapshot.getDamageValue());
            if (restoredDamage == current.getDamageValue()) {
                return false;
            }

            current.setDamageValue(restoredDamage);
            return true;
        }
    }
}
