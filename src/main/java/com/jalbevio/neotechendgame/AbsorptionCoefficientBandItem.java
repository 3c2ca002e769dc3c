/*
 * Turns damage a player deals to other entities into temporary absorption, paid for from the
 * band's stored energy while the band is worn in a curio slot. onDamageDealt and tick are static
 * entry points; they share a map from player UUID to AbsorptionState, which records each grant as
 * a slice with its own expiry tick. A grant first adds a transient max-absorption modifier so the
 * extra absorption fits, and tick expires old slices and drops the state and modifier once no
 * slices remain. reconcileObservedLoss runs before every grant and tick, so absorption that damage
 * has already used up is taken off the oldest slices before anything expires or is cleared.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class AbsorptionCoefficientBandItem extends Item {
    /**
     * Fraction of dealt damage that becomes absorption: 10 damage gives 2.2 points.
     */
    private static final float CONVERSION = 0.22F;
    /**
     * Cap on the total absorption this band tracks per player; the same value is added to the
     * max-absorption attribute while slices exist.
     */
    private static final float MAX_ABSORPTION = 24.0F;
    /**
     * At the standard 20 game ticks per second, a slice lasts 15 seconds.
     */
    private static final int LIFETIME_TICKS = 300;
    /**
     * Energy per absorption point, charged rounded up: a 2.2 point grant costs 220,000.
     */
    private static final long ENERGY_PER_ABSORPTION_POINT = 100000L;
    /**
     * Fixed UUID so the capacity modifier can be looked up, kept single and removed again.
     */
    private static final UUID MAX_ABSORPTION_UUID = UUID.fromString("89d86dfa-1e56-4df2-a249-9028337e327f");
    /**
     * In-memory state keyed by player UUID and shared by all players; nothing here writes it to
     * disk.
     */
    private static final Map<UUID, AbsorptionState> ABSORPTION = new HashMap<>();

    public AbsorptionCoefficientBandItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    /**
     * Self-damage is excluded, so hurting yourself never feeds the band.
     */
    static void onDamageDealt(LivingDamageEvent event, Player player) {
        Optional<ItemStack> equippedBand = equippedBand(player);
        if (player.level().isClientSide || equippedBand.isEmpty() || event.getEntity() == player) {
            return;
        }

        ItemStack band = equippedBand.get();
        // Charging happens before the energy limit below is read, so anything it adds can pay for
        // this grant.
        PhaseArrayBatteryItem.chargeFromInventory(player, band);

        float gained = event.getAmount() * CONVERSION;
        // Zero or negative damage grants nothing.
        if (gained <= 0.0F) {
            return;
        }

        // A new state takes the player's current absorption as its baseline, so absorption from
        // other sources is not later counted as loss.
        AbsorptionState state = ABSORPTION.computeIfAbsent(player.getUUID(), ignored -> new AbsorptionState(player.getAbsorptionAmount()));
        // Reconciling first makes total() reflect only what is still left before the headroom is
        // computed.
        reconcileObservedLoss(player, state);
        // Creative players skip the energy limit; otherwise stored energy caps the grant, e.g.
        // 150,000 stored caps it at 1.5 points.
        float energyLimitedGrant = player.getAbilities().instabuild
                ? gained
                : Math.min(gained, EndgameEnergy.getStored(band) / (float) ENERGY_PER_ABSORPTION_POINT);
        // Headroom under the 24-point cap: with 23 tracked and 2.2 gained, 1.0 is granted.
        float granted = Math.min(energyLimitedGrant, MAX_ABSORPTION - state.total());
        if (granted <= 0.0F) {
            return;
        }
        // If the charge fails nothing is granted; a state created above with no slices is dropped
        // on the next tick.
        if (!player.getAbilities().instabuild && !EndgameEnergy.tryUse(band, (long) Math.ceil(granted * ENERGY_PER_ABSORPTION_POINT))) {
            return;
        }

        // The capacity must be raised before setting absorption, since the setter clamps to the
        // max-absorption attribute.
        ensureAbsorptionCapacity(player);
        float absorptionBefore = player.getAbsorptionAmount();
        player.setAbsorptionAmount(absorptionBefore + granted);
        // The grant is measured after clamping; if nothing landed, the modifier and the whole
        // state are dropped.
        float actualGrant = player.getAbsorptionAmount() - absorptionBefore;
        if (actualGrant <= 0.0F) {
            removeAbsorptionCapacity(player);
            ABSORPTION.remove(player.getUUID());
            return;
        }
        // The slice records the amount that actually landed, with its expiry game tick.
        state.slices.add(new AbsorptionSlice(actualGrant, player.level().getGameTime() + LIFETIME_TICKS));
        // The post-grant amount becomes the baseline, so the grant itself is never read as a loss.
        state.lastObservedAbsorption = player.getAbsorptionAmount();
    }

    /**
     * Server-side per-tick upkeep; with no state it only makes sure the capacity modifier is gone.
     */
    static void tick(Player player) {
        if (player.level().isClientSide) {
            return;
        }

        AbsorptionState state = ABSORPTION.get(player.getUUID());
        if (state == null) {
            removeAbsorptionCapacity(player);
            return;
        }

        // The modifier is put back if missing before reconciling, so a clamp at the lower cap
        // cannot show up as lost absorption.
        ensureAbsorptionCapacity(player);
        // Reconciling before the equip check means clear() subtracts only what the slices still
        // hold.
        reconcileObservedLoss(player, state);
        if (!isEquipped(player)) {
            clear(player);
            return;
        }

        long gameTime = player.level().getGameTime();
        float expired = 0.0F;
        var iterator = state.slices.iterator();
        while (iterator.hasNext()) {
            AbsorptionSlice slice = iterator.next();
            // Slices are removed once the game time reaches their expiry tick, and their remaining
            // amounts are summed.
            if (gameTime >= slice.expireTick) {
                expired += slice.amount;
                iterator.remove();
            }
        }

        if (expired > 0.0F) {
            // Expired absorption is subtracted, floored at zero, and the baseline is updated so
            // this drop is not read as damage.
            player.setAbsorptionAmount(Math.max(0.0F, player.getAbsorptionAmount() - expired));
            state.lastObservedAbsorption = player.getAbsorptionAmount();
        }
        // With no slices left, the state is dropped and the modifier removed, which also re-clamps
        // absorption.
        if (state.slices.isEmpty()) {
            ABSORPTION.remove(player.getUUID());
            removeAbsorptionCapacity(player);
        }
    }

    /**
     * Removes only the band's remaining tracked total, leaving other absorption in place, then
     * removes the capacity modifier.
     */
    static void clear(Player player) {
        AbsorptionState state = ABSORPTION.remove(player.getUUID());
        if (state != null) {
            player.setAbsorptionAmount(Math.max(0.0F, player.getAbsorptionAmount() - state.total()));
        }
        removeAbsorptionCapacity(player);
    }

    // Absorption lost since the last observation is taken from the oldest slices first.
    private static void reconcileObservedLoss(Player player, AbsorptionState state) {
        float currentAbsorption = player.getAbsorptionAmount();
        // Example: baseline 6, current 2.5 gives 3.5 consumed; with slices [3, 2] the first is
        // removed and the second falls to 1.5. Gains only move the baseline.
        float consumed = state.lastObservedAbsorption - currentAbsorption;
        state.lastObservedAbsorption = currentAbsorption;
        if (consumed <= 0.0F) {
            return;
        }

        var iterator = state.slices.iterator();
        while (iterator.hasNext() && consumed > 0.0F) {
            AbsorptionSlice slice = iterator.next();
            float removed = Math.min(slice.amount, consumed);
            slice.amount -= removed;
            consumed -= removed;
            // Slices that have dropped to a small float residue are removed along with fully used
            // ones.
            if (slice.amount <= 0.001F) {
                iterator.remove();
            }
        }
    }

    private static void ensureAbsorptionCapacity(Player player) {
        AttributeInstance capacity = player.getAttribute(Attributes.MAX_ABSORPTION);
        // The modifier is added only when it is absent, so repeated calls never stack it.
        if (capacity != null && capacity.getModifier(MAX_ABSORPTION_UUID) == null) {
            capacity.addTransientModifier(new AttributeModifier(
                    MAX_ABSORPTION_UUID,
                    "NeoTech absorption coefficient capacity",
                    MAX_ABSORPTION,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    private static void removeAbsorptionCapacity(Player player) {
        AttributeInstance capacity = player.getAttribute(Attributes.MAX_ABSORPTION);
        // If the modifier is not present, the amount is not re-applied.
        if (capacity == null || capacity.getModifier(MAX_ABSORPTION_UUID) == null) {
            return;
        }
        capacity.removeModifier(MAX_ABSORPTION_UUID);
        // Re-apply the current amount so it is clamped to the reduced maximum.
        player.setAbsorptionAmount(player.getAbsorptionAmount());
    }

    private static boolean isEquipped(Player player) {
        return equippedBand(player).isPresent();
    }

    private static Optional<ItemStack> equippedBand(Player player) {
        // Takes the first matching curio stack found; its energy pays for grants.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get()))
                .map(SlotResult::stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is always shown, and its width and colour come from the stack's stored energy.
        return EndgameEnergy.barWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return EndgameEnergy.barColor(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.absorption_coefficient_band")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.absorption_coefficient_band.conversion")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.absorption_coefficient_band.energy", EndgameEnergy.format(ENERGY_PER_ABSORPTION_POINT))
                .withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.artifact")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * Per-player tracking: slices are appended in grant order, so the oldest comes first, and
     * lastObservedAbsorption is the absorption last seen, used to detect loss.
     */
    private static final class AbsorptionState {
        private final List<AbsorptionSlice> slices = new ArrayList<>();
        private float lastObservedAbsorption;

        private AbsorptionState(float lastObservedAbsorption) {
            this.lastObservedAbsorption = lastObservedAbsorption;
        }

        /**
         * Sums the remaining amounts, which reconciliation may have reduced below the granted
         * values.
         */
        private float total() {
            float total = 0.0F;
            for (AbsorptionSlice slice : slices) {
                total += slice.amount;
            }
            return total;
        }
    }

    /**
     * One grant: amount shrinks as absorption is consumed, and expireTick is the game time at
     * which tick removes it.
     */
    private static final class AbsorptionSlice {
        private float amount;
        private final long expireTick;

        private AbsorptionSlice(float amount, long expireTick) {
            this.amount = amount;
            this.expireTick = expireTick;
        }
    }
}
