/*
 * Gives the mod's energy items a stored charge, a capacity and per-call transfer limits, and
 * exposes that charge through three item energy capabilities. Every figure comes either from
 * batterySpec for the five battery tiers or from fixed constants for the other items, so capacity,
 * transfer limits and bar colours all branch on the same item checks. The charge lives on the
 * stack and is read and written through the ISimpleEnergyItem helpers, clamped to the item's
 * capacity. Batteries stacked more than one high report no charge and refuse transfers, both
 * through the capabilities and through getStored, receive and extract here.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.api.energy.EnergyApi;

import dev.technici4n.grandpower.api.ILongEnergyStorage;
import dev.technici4n.grandpower.api.ISimpleEnergyItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class EndgameEnergy {
    /**
     * Fallback capacity for every stack that is not a battery, railgun or singularity cannon,
     * including stacks that isEndgameStack rejects.
     */
    public static final long ARTIFACT_CAPACITY = 1_000_000_000L;
    public static final long RAILGUN_CAPACITY = 4_000_000_000L;
    public static final long SINGULARITY_CANNON_CAPACITY = 12_000_000_000L;
    public static final long STAINLESS_BATTERY_CAPACITY = 16_000_000L;
    public static final long TITANIUM_BATTERY_CAPACITY = 256_000_000L;
    public static final long TUNGSTEN_BATTERY_CAPACITY = 4_000_000_000L;
    public static final long IRIDIUM_BATTERY_CAPACITY = 24_000_000_000L;
    public static final long BATTERY_CAPACITY = 96_000_000_000L;
    /**
     * Per-call input limit for non-battery items; their output limit is zero (see maxOutput), so
     * the capability storage accepts up to this much per call but gives none back.
     */
    public static final long ARTIFACT_INPUT = 32_000_000L;
    /**
     * Each battery tier's transfer limit equals its capacity, so one call can fill or empty it;
     * the stainless tier moves up to 16,000,000 per call against 16,000,000 stored.
     */
    public static final long STAINLESS_BATTERY_TRANSFER = 16_000_000L;
    public static final long TITANIUM_BATTERY_TRANSFER = 256_000_000L;
    public static final long TUNGSTEN_BATTERY_TRANSFER = 4_000_000_000L;
    public static final long IRIDIUM_BATTERY_TRANSFER = 24_000_000_000L;
    public static final long BATTERY_TRANSFER = 96_000_000_000L;

    private EndgameEnergy() {
    }

    /**
     * Registers one factory for the grandpower, Modern Industrialization and NeoForge item energy
     * capabilities; each lookup builds a fresh storage, so the stack's count at query time decides
     * whether the empty storage is returned.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event, ItemLike... items) {
        event.registerItem(ILongEnergyStorage.ITEM, (stack, context) -> createStorage(stack), items);
        event.registerItem(EnergyApi.ITEM, (stack, context) -> createStorage(stack), items);
        event.registerItem(Capabilities.EnergyStorage.ITEM, (stack, context) -> createStorage(stack), items);
    }

    public static ILongEnergyStorage createStorage(ItemStack stack) {
        // Stacked batteries expose no energy; only single batteries carry charge.
        if (isBattery(stack) && stack.getCount() > 1) {
            return EmptyLongEnergyStorage.INSTANCE;
        }
        // Non-battery items get ARTIFACT_INPUT in and nothing out; batteries get their tier's
        // transfer figure in both directions.
        return ISimpleEnergyItem.createStorage(stack, capacity(stack), maxInput(stack), maxOutput(stack));
    }

    /**
     * Battery tiers are checked first, then the two heavy weapons; anything else gets
     * ARTIFACT_CAPACITY. Every result is a positive constant, and barWidth divides by it.
     */
    public static long capacity(ItemStack stack) {
        BatterySpec batterySpec = batterySpec(stack);
        if (batterySpec != null) {
            return batterySpec.capacity();
        }
        if (stack.is(NeoTechEndgame.PHASE_RAILGUN.get())) {
            return RAILGUN_CAPACITY;
        }
        if (stack.is(NeoTechEndgame.SINGULARITY_CANNON.get())) {
            return SINGULARITY_CANNON_CAPACITY;
        }
        return ARTIFACT_CAPACITY;
    }

    public static long getStored(ItemStack stack) {
        if (isBattery(stack) && stack.getCount() > 1) {
            return 0L;
        }
        // The stored value is capped at capacity, so a tag holding 2,000,000,000 on a
        // 1,000,000,000 artifact reads as 1,000,000,000.
        return Math.min(capacity(stack), ISimpleEnergyItem.getStoredEnergyUnchecked(stack));
    }

    public static void setStored(ItemStack stack, long energy) {
        // Clamps into 0..capacity: -5 becomes 0, and 2,000,000,000 on an artifact is stored as
        // 1,000,000,000.
        long clamped = Math.max(0L, Math.min(capacity(stack), energy));
        // Zero charge removes the energy key instead of writing 0, so an empty item carries no
        // energy entry.
        if (clamped <= 0L) {
            stack.removeTagKey("energy");
        } else {
            ISimpleEnergyItem.setStoredEnergyUnchecked(stack, clamped);
        }
    }

    public static boolean hasCharge(ItemStack stack, long cost) {
        // Any cost of zero or less passes, since getStored never returns a negative value.
        return getStored(stack) >= cost;
    }

    public static boolean tryUse(ItemStack stack, long cost) {
        // Non-positive costs succeed without touching the stack.
        if (cost <= 0L) {
            return true;
        }
        long stored = getStored(stack);
        // All-or-nothing: with 40 stored and a cost of 50, nothing is drained and false is
        // returned.
        if (stored < cost) {
            return false;
        }
        setStored(stack, stored - cost);
        return true;
    }

    public static boolean tryUseAndWarn(ItemStack stack, Player player, long cost) {
        // Creative-mode players pass with no charge deducted, because the instabuild check
        // short-circuits tryUse.
        if (player.getAbilities().instabuild || tryUse(stack, cost)) {
            return true;
        }
        // The true flag puts the low-energy warning on the action bar, with the cost grouped by
        // format.
        player.displayClientMessage(
                Component.translatable("message.neotechendgame.energy.low", format(cost)),
                true
        );
        return false;
    }

    public static long receive(ItemStack stack, long amount) {
        // Only endgame items accept charge here, and no per-call input limit is applied, unlike
        // the capability storage built in createStorage.
        if (!isEndgameStack(stack) || amount <= 0L || (isBattery(stack) && stack.getCount() > 1)) {
            return 0L;
        }
        // Accepts at most the free space: with capacity 1,000,000,000, 990,000,000 stored and
        // 30,000,000 offered, 10,000,000 is accepted and returned.
        long accepted = Math.min(amount, capacity(stack) - getStored(stack));
        if (accepted > 0L) {
            setStored(stack, getStored(stack) + accepted);
        }
        return accepted;
    }

    public static long extract(ItemStack stack, long amount) {
        if (amount <= 0L || (isBattery(stack) && stack.getCount() > 1)) {
            return 0L;
        }
        // Takes at most what is stored: asking 500 from 200 returns 200 and empties the item,
        // which setStored turns into a removed energy key.
        long extracted = Math.min(amount, getStored(stack));
        if (extracted > 0L) {
            setStored(stack, getStored(stack) - extracted);
        }
        return extracted;
    }

    /**
     * Every item that batterySpec recognises also appears here, so every battery is an endgame
     * stack and can receive charge.
     */
    public static boolean isEndgameStack(ItemStack stack) {
        return stack.is(NeoTechEndgame.PHASE_LANCE.get())
                || stack.is(NeoTechEndgame.POCKET_REPLICATOR.get())
                || stack.is(NeoTechEndgame.QUANTUM_TETHER.get())
                || stack.is(NeoTechEndgame.PORTABLE_ITEM_VOIDER.get())
                || stack.is(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get())
                || stack.is(NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get())
                || stack.is(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get())
                || stack.is(NeoTechEndgame.PARADOX_QUANTUM_BOOTS.get())
                || stack.is(NeoTechEndgame.PRISMATIC_SWARM.get())
                || stack.is(NeoTechEndgame.AETERNAL_ANCHOR_AMULET.get())
                || stack.is(NeoTechEndgame.NUKELACE.get())
                || stack.is(NeoTechEndgame.SINGULARITY_MAUL.get())
                || stack.is(NeoTechEndgame.NULLBLADE.get())
                || stack.is(NeoTechEndgame.PHASE_RAILGUN.get())
                || stack.is(NeoTechEndgame.NEUTRON_STAR_WAND.get())
                || stack.is(NeoTechEndgame.QUANTUM_MANIFOLD_TETHER.get())
                || stack.is(NeoTechEndgame.TEMPORAL_FRACTURE_BLADE.get())
                || stack.is(NeoTechEndgame.SINGULARITY_CANNON.get())
                || stack.is(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get())
                || stack.is(NeoTechEndgame.STAINLESS_RESERVOIR_CELL.get())
                || stack.is(NeoTechEndgame.TITANIUM_FLUX_BATTERY.get())
                || stack.is(NeoTechEndgame.TUNGSTEN_GRAVITY_BATTERY.get())
                || stack.is(NeoTechEndgame.IRIDIUM_STAR_BATTERY.get())
                || stack.is(NeoTechEndgame.PHASE_ARRAY_BATTERY.get());
    }

    public static boolean isBattery(ItemStack stack) {
        return batterySpec(stack) != null;
    }

    public static long batteryTransfer(ItemStack stack) {
        BatterySpec batterySpec = batterySpec(stack);
        return batterySpec == null ? 0L : batterySpec.transfer();
    }

    /**
     * Maps charge onto the 13-pixel item bar: 500,000,000 of 1,000,000,000 gives 13 × 0.5 = 6.5,
     * which rounds to 7.
     */
    public static int barWidth(ItemStack stack) {
        return Math.round(13.0F * getStored(stack) / capacity(stack));
    }

    public static int barColor(ItemStack stack) {
        long capacity = capacity(stack);
        // The fill fraction is capped at 1 and guarded against zero capacity; non-battery items
        // blend between the same two colours as the top battery tier.
        float filled = capacity <= 0L ? 0.0F : Math.min(1.0F, (float) getStored(stack) / capacity);
        BatterySpec batterySpec = batterySpec(stack);
        int emptyColor = batterySpec == null ? 0x4C31FF : batterySpec.emptyColor();
        int fullColor = batterySpec == null ? 0x8EBEFF : batterySpec.fullColor();
        // At half fill with the default colours, red goes 76 + round(66 × 0.5) = 109, green 49 +
        // round(141 × 0.5) = 120 and blue stays 255, giving 0x6D78FF.
        int red = lerpChannel(emptyColor, fullColor, filled, 16);
        int green = lerpChannel(emptyColor, fullColor, filled, 8);
        int blue = lerpChannel(emptyColor, fullColor, filled, 0);
        return (red << 16) | (green << 8) | blue;
    }

    public static void appendChargeTooltip(ItemStack stack, List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.energy.charge",
                format(getStored(stack)),
                format(capacity(stack))
        ).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Adds locale-dependent digit grouping, so 1000000 prints as 1,000,000 under an English
     * locale.
     */
    public static String format(long energy) {
        return String.format("%,d", energy);
    }

    private static long maxInput(ItemStack stack) {
        BatterySpec batterySpec = batterySpec(stack);
        return batterySpec != null ? batterySpec.transfer() : ARTIFACT_INPUT;
    }

    /**
     * Non-batteries report zero output, so the capability storage never hands out their charge.
     */
    private static long maxOutput(ItemStack stack) {
        BatterySpec batterySpec = batterySpec(stack);
        return batterySpec != null ? batterySpec.transfer() : 0L;
    }

    /**
     * Pulls one 8-bit channel at the given shift from each colour and moves linearly from the
     * empty value to the full value, rounding to the nearest step.
     */
    private static int lerpChannel(int emptyColor, int fullColor, float filled, int shift) {
        int from = (emptyColor >> shift) & 0xFF;
        int to = (fullColor >> shift) & 0xFF;
        return from + Math.round((to - from) * filled);
    }

    /**
     * Builds a fresh spec on every call; a null result is what marks a stack as not a battery for
     * isBattery, batteryTransfer and the other lookups.
     */
    private static BatterySpec batterySpec(ItemStack stack) {
        if (stack.is(NeoTechEndgame.STAINLESS_RESERVOIR_CELL.get())) {
            return new BatterySpec(STAINLESS_BATTERY_CAPACITY, STAINLESS_BATTERY_TRANSFER, 0x4A5157, 0xD9E3EA);
        }
        if (stack.is(NeoTechEndgame.TITANIUM_FLUX_BATTERY.get())) {
            return new BatterySpec(TITANIUM_BATTERY_CAPACITY, TITANIUM_BATTERY_TRANSFER, 0x5F5C66, 0xFF4FB7);
        }
        if (stack.is(NeoTechEndgame.TUNGSTEN_GRAVITY_BATTERY.get())) {
            return new BatterySpec(TUNGSTEN_BATTERY_CAPACITY, TUNGSTEN_BATTERY_TRANSFER, 0x211A29, 0x6E28C8);
        }
        if (stack.is(NeoTechEndgame.IRIDIUM_STAR_BATTERY.get())) {
            return new BatterySpec(IRIDIUM_BATTERY_CAPACITY, IRIDIUM_BATTERY_TRANSFER, 0x1A2630, 0xA9FFF0);
        }
        if (stack.is(NeoTechEndgame.PHASE_ARRAY_BATTERY.get())) {
            return new BatterySpec(BATTERY_CAPACITY, BATTERY_TRANSFER, 0x4C31FF, 0x8EBEFF);
        }
        return null;
    }

    /**
     * Per-tier capacity, symmetric per-call transfer limit, and the bar colours at empty and full
     * charge.
     */
    private record BatterySpec(long capacity, long transfer, int emptyColor, int fullColor) {
    }

    /**
     * Singleton storage that reports zero amount and capacity and refuses both directions;
     * createStorage returns it for batteries stacked more than one high.
     */
    private enum EmptyLongEnergyStorage implements ILongEnergyStorage {
        INSTANCE;

        @Override
        public long receive(long maxReceive, boolean simulate) {
            return 0L;
        }

        @Override
        public long extract(long maxExtract, boolean simulate) {
            return 0L;
        }

        @Override
        public long getAmount() {
            return 0L;
        }

        @Override
        public long getCapacity() {
            return 0L;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }
}
