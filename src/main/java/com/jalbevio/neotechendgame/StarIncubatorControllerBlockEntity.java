/*
 * Runs a multiblock machine controller: it forms and unforms its structure, runs a fixed-length
 * crafting cycle, and stores and syncs its state. While formed, the ticker checks the structure
 * every 40 ticks. While idle it tries to start a cycle every 20 ticks, and while active it pays
 * power each tick to advance progress, then keeps trying to deliver the output until it fits.
 * Starting a cycle checks output space and every input first and extracts only after all checks
 * pass, so a shortfall takes nothing. Port access prefers the hatch block entities' own
 * inventories and falls back to the generic item and fluid capabilities.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.blockentities.hatches.EnergyHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.FluidHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.ItemHatch;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import aztech.modern_industrialization.util.Simulation;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public final class StarIncubatorControllerBlockEntity extends BlockEntity {
    /**
     * 72,000 ticks is 3,600 seconds at the game's 20 ticks per second. Progress only advances on
     * ticks where power was paid, so the real time can be longer.
     */
    public static final int PROCESS_TICKS = 72_000;
    /**
     * Drawn per powered tick, so a full cycle costs 72,000 × 1,048,576 = 75,497,472,000 EU.
     */
    public static final long EU_PER_TICK = 1_048_576L;
    /**
     * Amounts consumed per cycle; the same numbers are passed into the ready status message.
     */
    public static final int NUKE_COUNT = 128;
    public static final int SINGULARITY_COUNT = 8;
    public static final int CRYOFLUID_MB = 64_000;
    public static final int UU_MATTER_MB = 16_000;

    /**
     * Items and fluids from another mod are looked up by these ids through the registries on every
     * check and extraction.
     */
    private static final ResourceLocation NUKE_ID =
            new ResourceLocation("modern_industrialization", "nuke");
    private static final ResourceLocation SINGULARITY_ID =
            new ResourceLocation("modern_industrialization", "singularity");
    private static final ResourceLocation CRYOFLUID_ID =
            new ResourceLocation("modern_industrialization", "cryofluid");
    private static final ResourceLocation UU_MATTER_ID =
            new ResourceLocation("modern_industrialization", "uu_matter");

    /**
     * formed, active and progress are saved and synced; tickCounter is not saved, so it restarts
     * from 0 after a reload.
     */
    private boolean formed;
    private boolean active;
    /**
     * Powered ticks completed in the current cycle, clamped to 0..PROCESS_TICKS when loaded.
     */
    private int progress;
    /**
     * Counts every server tick, formed or not, and paces the structure check, the start attempts
     * and the effects.
     */
    private int tickCounter;

    public StarIncubatorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER_ENTITY.get(), pos, state);
    }

    /**
     * The instanceof guard returns early on a client level, so all state changes happen on the
     * server.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, StarIncubatorControllerBlockEntity controller) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The counter is raised before any check, so after forceStructureCheck resets it to 0 the
        // next tick sees 1 and runs the structure check at once.
        controller.tickCounter++;
        if (!controller.formed) {
            return;
        }

        // Runs on counter values 1, 41, 81 and so on. A broken shell unforms the machine and skips
        // the rest of this tick. It uses the shell test rather than the full isFormed test that
        // tryForm applies.
        if (controller.tickCounter % 40 == 1 && !StarIncubatorStructure.isFormedShell(serverLevel, controller.worldPosition, controller.facing())) {
            controller.unform(serverLevel);
            return;
        }

        // An idle machine scans its ports once every 20 ticks instead of on every tick.
        if (!controller.active) {
            if (controller.tickCounter % 20 == 0) {
                controller.tryStartCycle(serverLevel);
            }
            return;
        }

        controller.spawnProcessEffects(serverLevel);

        // At full progress no more power is drawn. tryFinishCycle is retried every tick until the
        // output fits, and meanwhile statusMessage reports output_blocked.
        if (controller.progress >= PROCESS_TICKS) {
            controller.tryFinishCycle(serverLevel);
            return;
        }

        // A tick without enough energy leaves progress unchanged, so the cycle stalls instead of
        // failing.
        if (controller.consumePower(serverLevel)) {
            controller.progress++;
            // Clients get the new progress once per 20 powered ticks, not every tick.
            if (controller.progress % 20 == 0) {
                controller.markAndSync();
            }
        }
    }

    public boolean isFormed() {
        return formed;
    }

    public boolean isActive() {
        return active;
    }

    public int progress() {
        return progress;
    }

    /**
     * Float division clamped to 0..1; for example, progress 18,000 gives 0.25.
     */
    public float progressFraction() {
        return Mth.clamp(progress / (float) PROCESS_TICKS, 0.0F, 1.0F);
    }

    /**
     * Falls back to NORTH when the current state lacks FACING, so the structure offsets still
     * resolve.
     */
    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(StarIncubatorControllerBlock.FACING)
                ? state.getValue(StarIncubatorControllerBlock.FACING)
                : Direction.NORTH;
    }

    public Vec3 chamberCenter() {
        return Vec3.atCenterOf(StarIncubatorStructure.center(worldPosition, facing()));
    }

    /**
     * Resetting to 0 makes the next serverTick land on the check slot (counter 1) instead of
     * waiting up to 40 ticks.
     */
    public void forceStructureCheck() {
        this.tickCounter = 0;
    }

    /**
     * Returns true when the machine is formed or becomes formed; if it was already formed, this
     * only shows the status. On success each non-preserved part position is replaced by the
     * formed-part block before the flag changes.
     */
    public boolean tryForm(ServerLevel level, Player player) {
        if (formed) {
            player.displayClientMessage(statusMessage(), true);
            return true;
        }

        // An incomplete structure changes nothing, and the player is told the required casing and
        // glass counts.
        if (!StarIncubatorStructure.isFormed(level, worldPosition, facing())) {
            player.displayClientMessage(Component.translatable(
                    "message.neotechendgame.star_incubator.unformed",
                    StarIncubatorStructure.count(StarIncubatorStructure.Part.CASING),
                    StarIncubatorStructure.count(StarIncubatorStructure.Part.GLASS)
            ), true);
            return false;
        }

        for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
            if (!requirement.part().preservedWhenFormed()) {
                level.setBlock(requirement.at(worldPosition, facing()), NeoTechEndgame.STAR_INCUBATOR_FORMED_PART.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // The flag is set before updateBlockState so the FORMED property is written with the new
        // value.
        this.formed = true;
        updateBlockState(level);
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.4F, 0.52F);
        player.displayClientMessage(Component.translatable("message.neotechendgame.star_incubator.formed"), true);
        markAndSync();
        return true;
    }

    /**
     * Reverses tryForm: each non-preserved part position is set back to its part's restore state,
     * whatever block is there now. active and progress are left unchanged, so an interrupted cycle
     * continues once the machine is formed again.
     */
    public void unform(ServerLevel level) {
        Direction facing = facing();
        for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
            if (!requirement.part().preservedWhenFormed()) {
                level.setBlock(requirement.at(worldPosition, facing), requirement.part().restoreState(), Block.UPDATE_ALL);
            }
        }
        this.formed = false;
        updateBlockState(level);
        markAndSync();
    }

    /**
     * Picks one of three messages: unformed with the part counts, ready with the per-cycle
     * amounts, or running with the percentage and the seconds left.
     */
    public Component statusMessage() {
        if (!formed) {
            return Component.translatable(
                    "message.neotechendgame.star_incubator.unformed",
                    StarIncubatorStructure.count(StarIncubatorStructure.Part.CASING),
                    StarIncubatorStructure.count(StarIncubatorStructure.Part.GLASS)
            );
        }

        if (!active) {
            return Component.translatable(
                    "message.neotechendgame.star_incubator.ready",
                    NUKE_COUNT,
                    SINGULARITY_COUNT,
                    CRYOFLUID_MB,
                    UU_MATTER_MB
            );
        }

        // Integer division at 20 ticks per second; progress 36,000 gives (72,000 − 36,000) / 20 =
        // 1,800 s, shown as 50.0%.
        int remainingSeconds = Math.max(0, (PROCESS_TICKS - progress) / 20);
        return Component.translatable(
                progress >= PROCESS_TICKS
                        ? "message.neotechendgame.star_incubator.output_blocked"
                        : "message.neotechendgame.star_incubator.processing",
                String.format(Locale.ROOT, "%.1f", progressFraction() * 100.0F),
                remainingSeconds
        );
    }

    /**
     * Output space is checked first, then each input against its required amount. The || chain
     * stops at the first failure and returns before anything is extracted.
     */
    private void tryStartCycle(ServerLevel level) {
        Item result = NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get();
        if (!canOutput(level, result.getDefaultInstance())
                || countInputItem(level, NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get()) < 1
                || countInputItem(level, item(NUKE_ID)) < NUKE_COUNT
                || countInputItem(level, item(SINGULARITY_ID)) < SINGULARITY_COUNT
                || countInputFluid(level, fluid(CRYOFLUID_ID)) < CRYOFLUID_MB
                || countInputFluid(level, fluid(UU_MATTER_ID)) < UU_MATTER_MB) {
            return;
        }

        // Reached only when every count passed, so each input is taken in full within the same
        // tick as the check.
        extractInputItem(level, NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get(), 1);
        extractInputItem(level, item(NUKE_ID), NUKE_COUNT);
        extractInputItem(level, item(SINGULARITY_ID), SINGULARITY_COUNT);
        drainInputFluid(level, fluid(CRYOFLUID_ID), CRYOFLUID_MB);
        drainInputFluid(level, fluid(UU_MATTER_ID), UU_MATTER_MB);

        this.active = true;
        this.progress = 0;
        updateBlockState(level);
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.2F, 0.46F);
        markAndSync();
    }

    /**
     * Simulates the draw first and commits only when the full EU_PER_TICK is available, so a
     * partial buffer is left untouched. If no energy hatch sits at the port, there is no power.
     */
    private boolean consumePower(ServerLevel level) {
        BlockPos energyPos = StarIncubatorStructure.port(worldPosition, facing(), StarIncubatorStructure.Part.ENERGY_INPUT);
        if (level.getBlockEntity(energyPos) instanceof EnergyHatch inputHatch) {
            long available = inputHatch.getEnergyComponent().consumeEu(EU_PER_TICK, Simulation.SIMULATE);
            if (available >= EU_PER_TICK) {
                inputHatch.getEnergyComponent().consumeEu(EU_PER_TICK, Simulation.ACT);
                return true;
            }
        }
        return false;
    }

    /**
     * When the output cannot be placed nothing changes: progress stays at PROCESS_TICKS and
     * serverTick calls this again next tick.
     */
    private void tryFinishCycle(ServerLevel level) {
        Item result = NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get();
        if (!insertOutput(level, result.getDefaultInstance())) {
            return;
        }

        // Clearing active sends the machine back to the idle path, where the next start attempt
        // waits for a 20-tick boundary.
        this.active = false;
        this.progress = 0;
        updateBlockState(level);

        Vec3 center = chamberCenter();
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 3, 0.2D, 0.2D, 0.2D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 160, 1.1D, 1.1D, 1.1D, 0.03D);
        level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 3.0F, 1.65F);
        markAndSync();
    }

    /**
     * Visuals scale with progressFraction. At fraction 0 there are 4 particles with spread 0.48;
     * at 1.0 there are 8 with spread 0.30. Bursts come more often and the ambient pitch rises as
     * the cycle advances.
     */
    private void spawnProcessEffects(ServerLevel level) {
        Vec3 center = chamberCenter();
        float fraction = progressFraction();
        if (tickCounter % 2 == 0) {
            double spread = 0.48D - fraction * 0.18D;
            // End rods switch to electric sparks once two thirds of the cycle is done.
            level.sendParticles(
                    fraction < 0.66F ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                    center.x,
                    center.y,
                    center.z,
                    4 + (int) (fraction * 4),
                    spread,
                    spread,
                    spread,
                    0.01D
            );
        }

        if (tickCounter % 5 == 0) {
            spawnLightningArc(level, center);
        }

        // Burst spacing shrinks from 70 ticks at the start to 32 at full progress; at fraction 0.5
        // it is 70 − 19 = 51.
        int burstInterval = Math.max(24, 70 - (int) (fraction * 38));
        if (tickCounter % burstInterval == 0) {
            // A random point on a ring 0.65 to 1.3 blocks from the center, up to 0.675 above or
            // below it.
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.65D + level.random.nextDouble() * 0.65D;
            Vec3 burst = center.add(Math.cos(angle) * radius, (level.random.nextDouble() - 0.5D) * 1.35D, Math.sin(angle) * radius);
            level.sendParticles(ParticleTypes.FLASH, burst.x, burst.y, burst.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.FLAME, burst.x, burst.y, burst.z, 18, 0.18D, 0.18D, 0.18D, 0.025D);
        }

        if (tickCounter % 100 == 0) {
            // Pitch rises from 0.65 to 1.15 over the cycle.
            level.playSound(null, BlockPos.containing(center), SoundEvents.RESPAWN_ANCHOR_AMBIENT, SoundSource.BLOCKS, 1.6F, 0.65F + fraction * 0.5F);
        }
    }

    /**
     * Draws one arc as ten sparks running straight from a random outer point to the center, each
     * jittered by up to 0.06. The outer point's horizontal offsets are each scaled by their own
     * random factor between 2.2 and 3.1, and its height lies within ±1.1.
     */
    private void spawnLightningArc(ServerLevel level, Vec3 center) {
        double angle = level.random.nextDouble() * Math.PI * 2.0D;
        Vec3 start = center.add(Math.cos(angle) * (2.2D + level.random.nextDouble() * 0.9D), (level.random.nextDouble() - 0.5D) * 2.2D, Math.sin(angle) * (2.2D + level.random.nextDouble() * 0.9D));
        // Steps 0 to 9 inclusive give t = 0, 1/9, …, 1, so the last spark sits on the center.
        for (int step = 0; step <= 9; step++) {
            double t = step / 9.0D;
            Vec3 point = start.lerp(center, t).add(
                    (level.random.nextDouble() - 0.5D) * 0.12D,
                    (level.random.nextDouble() - 0.5D) * 0.12D,
                    (level.random.nextDouble() - 0.5D) * 0.12D
            );
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The generic item capability at the part's port, queried with a null side; null when the
     * block exposes none.
     */
    private @Nullable IItemHandler itemHandler(ServerLevel level, StarIncubatorStructure.Part part) {
        BlockPos portPos = StarIncubatorStructure.port(worldPosition, facing(), part);
        return level.getCapability(Capabilities.ItemHandler.BLOCK, portPos, null);
    }

    /**
     * Capability handlers of each fluid input port; ports without one are dropped.
     */
    private List<IFluidHandler> fluidHandlers(ServerLevel level) {
        return StarIncubatorStructure.ports(worldPosition, facing(), StarIncubatorStructure.Part.FLUID_INPUT).stream()
                .map(pos -> level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null))
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Direct slot access, used in place of the capability whenever the port's block entity is an
     * ItemHatch.
     */
    private @Nullable ItemHatch itemHatch(ServerLevel level, StarIncubatorStructure.Part part) {
        BlockPos portPos = StarIncubatorStructure.port(worldPosition, facing(), part);
        return level.getBlockEntity(portPos) instanceof ItemHatch hatch ? hatch : null;
    }

    private List<FluidHatch> fluidHatches(ServerLevel level) {
        return StarIncubatorStructure.ports(worldPosition, facing(), StarIncubatorStructure.Part.FLUID_INPUT).stream()
                .map(level::getBlockEntity)
                .filter(FluidHatch.class::isInstance)
                .map(FluidHatch.class::cast)
                .toList();
    }

    /**
     * Sums matching hatch slots as a long and clamps to int range. Without a hatch it uses the
     * capability count, or 0 when there is no handler.
     */
    private int countInputItem(ServerLevel level, Item item) {
        ItemHatch hatch = itemHatch(level, StarIncubatorStructure.Part.ITEM_INPUT);
        if (hatch != null) {
            long count = 0;
            for (ConfigurableItemStack slot : hatch.getInventory().getItemStacks()) {
                if (slot.getVariant().getItem() == item) {
                    count += slot.getAmount();
                }
            }
            return (int) Math.min(Integer.MAX_VALUE, count);
        }

        IItemHandler handler = itemHandler(level, StarIncubatorStructure.Part.ITEM_INPUT);
        return handler == null ? 0 : countItem(handler, item);
    }

    /**
     * Takes from matching slots in slot order until amount is met. It returns nothing, so callers
     * check the count first, as tryStartCycle does.
     */
    private void extractInputItem(ServerLevel level, Item item, int amount) {
        ItemHatch hatch = itemHatch(level, StarIncubatorStructure.Part.ITEM_INPUT);
        if (hatch != null) {
            long remaining = amount;
            for (ConfigurableItemStack slot : hatch.getInventory().getItemStacks()) {
                if (remaining <= 0) {
                    return;
                }
                if (slot.getVariant().getItem() == item) {
                    long extracted = Math.min(remaining, slot.getAmount());
                    slot.decrement(extracted);
                    remaining -= extracted;
                }
            }
            return;
        }

        IItemHandler handler = itemHandler(level, StarIncubatorStructure.Part.ITEM_INPUT);
        if (handler != null) {
            extractItem(handler, item, amount);
        }
    }

    private long countInputFluid(ServerLevel level, Fluid fluid) {
        // Read the hatch inventories directly when both fluid ports are hatches.
        List<FluidHatch> hatches = fluidHatches(level);
        // With any other number of hatches, for example one hatch beside another kind of tank,
        // every port is read through the fluid capability instead.
        if (hatches.size() == 2) {
            long amount = 0;
            for (FluidHatch hatch : hatches) {
                for (ConfigurableFluidStack slot : hatch.getInventory().getFluidStacks()) {
                    if (slot.getVariant().getFluid() == fluid) {
                        amount += slot.getAmount();
                    }
                }
            }
            return amount;
        }

        return countFluid(fluidHandlers(level), fluid);
    }

    /**
     * Chooses the same path as countInputFluid, so the tanks that were counted are the ones
     * drained, in port and slot order.
     */
    private void drainInputFluid(ServerLevel level, Fluid fluid, int amount) {
        List<FluidHatch> hatches = fluidHatches(level);
        if (hatches.size() == 2) {
            long remaining = amount;
            for (FluidHatch hatch : hatches) {
                for (ConfigurableFluidStack slot : hatch.getInventory().getFluidStacks()) {
                    if (remaining <= 0) {
                        return;
                    }
                    if (slot.getVariant().getFluid() == fluid) {
                        long drained = Math.min(remaining, slot.getAmount());
                        slot.decrement(drained);
                        remaining -= drained;
                    }
                }
            }
            return;
        }

        drainFluid(fluidHandlers(level), fluid, amount);
    }

    /**
     * A hatch slot qualifies when it is empty or already holds the same variant and has room for
     * the whole stack; the stack must fit in one slot, not split across slots.
     */
    private boolean canOutput(ServerLevel level, ItemStack result) {
        ItemHatch hatch = itemHatch(level, StarIncubatorStructure.Part.ITEM_OUTPUT);
        if (hatch != null) {
            ItemVariant variant = ItemVariant.of(result);
            for (ConfigurableItemStack slot : hatch.getInventory().getItemStacks()) {
                if ((slot.isResourceBlank() || slot.getVariant().equals(variant))
                        && slot.getRemainingCapacityFor(variant) >= result.getCount()) {
                    return true;
                }
            }
            return false;
        }

        IItemHandler handler = itemHandler(level, StarIncubatorStructure.Part.ITEM_OUTPUT);
        return handler != null && canInsert(handler, result);
    }

    /**
     * Uses the same slot rule as canOutput and fills the first qualifying slot. An empty slot is
     * keyed to the variant before its amount is raised.
     */
    private boolean insertOutput(ServerLevel level, ItemStack result) {
        ItemHatch hatch = itemHatch(level, StarIncubatorStructure.Part.ITEM_OUTPUT);
        if (hatch != null) {
            ItemVariant variant = ItemVariant.of(result);
            for (ConfigurableItemStack slot : hatch.getInventory().getItemStacks()) {
                if ((slot.isResourceBlank() || slot.getVariant().equals(variant))
                        && slot.getRemainingCapacityFor(variant) >= result.getCount()) {
                    if (slot.isResourceBlank()) {
                        slot.setKey(variant);
                    }
                    slot.increment(result.getCount());
                    return true;
                }
            }
            return false;
        }

        IItemHandler handler = itemHandler(level, StarIncubatorStructure.Part.ITEM_OUTPUT);
        // Succeeds only when insert leaves nothing over.
        return handler != null && insert(handler, result, false).isEmpty();
    }

    private static int countItem(IItemHandler handler, Item item) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Extracts only from slots that hold the item, subtracts what each actually gave, and stops
     * once remaining reaches 0.
     */
    private static void extractItem(IItemHandler handler, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.is(item)) {
                ItemStack extracted = handler.extractItem(slot, remaining, false);
                remaining -= extracted.getCount();
            }
        }
    }

    private static boolean canInsert(IItemHandler handler, ItemStack stack) {
        return insert(handler, stack, true).isEmpty();
    }

    /**
     * Works on a copy of stack. Each slot receives what the earlier slots rejected, and the
     * leftover is returned, empty when everything fit. With simulate true, the handler is not
     * changed.
     */
    private static ItemStack insert(IItemHandler handler, ItemStack stack, boolean simulate) {
        ItemStack remaining = stack.copy();
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = handler.insertItem(slot, remaining, simulate);
        }
        return remaining;
    }

    /**
     * Adds up each tank of each handler that holds this fluid.
     */
    private static int countFluid(List<IFluidHandler> handlers, Fluid fluid) {
        int amount = 0;
        for (IFluidHandler handler : handlers) {
            for (int tank = 0; tank < handler.getTanks(); tank++) {
                FluidStack stack = handler.getFluidInTank(tank);
                if (stack.is(fluid)) {
                    amount += stack.getAmount();
                }
            }
        }
        return amount;
    }

    /**
     * Asks each handler for the amount still missing and subtracts what it actually drained, so
     * later handlers cover the rest.
     */
    private static void drainFluid(List<IFluidHandler> handlers, Fluid fluid, int amount) {
        int remaining = amount;
        for (IFluidHandler handler : handlers) {
            if (remaining <= 0) {
                return;
            }
            FluidStack drained = handler.drain(new FluidStack(fluid, remaining), IFluidHandler.FluidAction.EXECUTE);
            remaining -= drained.getAmount();
        }
    }

    private static Item item(ResourceLocation id) {
        return BuiltInRegistries.ITEM.get(id);
    }

    private static Fluid fluid(ResourceLocation id) {
        return BuiltInRegistries.FLUID.get(id);
    }

    /**
     * Writes ACTIVE and FORMED only when the block has those properties. Block states are shared
     * instances, so next != state holds only when a value changed, and only then is the level
     * updated.
     */
    private void updateBlockState(ServerLevel level) {
        BlockState state = getBlockState();
        BlockState next = state;
        if (state.hasProperty(StarIncubatorControllerBlock.ACTIVE)) {
            next = next.setValue(StarIncubatorControllerBlock.ACTIVE, active);
        }
        if (state.hasProperty(StarIncubatorControllerBlock.FORMED)) {
            next = next.setValue(StarIncubatorControllerBlock.FORMED, formed);
        }
        if (next != state) {
            level.setBlock(worldPosition, next, Block.UPDATE_ALL);
        }
    }

    /**
     * Missing keys read as false and 0. Progress is clamped to 0..PROCESS_TICKS so the cycle stays
     * in range; the client also loads synced data through this method.
     */
    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        this.formed = tag.getBoolean("Formed");
        this.active = tag.getBoolean("Active");
        this.progress = Mth.clamp(tag.getInt("Progress"), 0, PROCESS_TICKS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putBoolean("Formed", formed);
        tag.putBoolean("Active", active);
        tag.putInt("Progress", progress);
    }

    /**
     * Adds the saved fields so the initial chunk data gives clients formed, active and progress.
     */
    @Override
    public CompoundTag getUpdateTag() {
        CompoundTag tag = super.getUpdateTag();
        saveAdditional(tag);
        return tag;
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Client side of markAndSync: the packet tag is read through load, the same path as saved
     * data.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.getTag();
        if (tag != null) {
            load(tag);
        }
    }

    /**
     * setChanged marks the block entity for saving; sendBlockUpdated makes the server send
     * getUpdatePacket to the clients tracking this block.
     */
    private void markAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
