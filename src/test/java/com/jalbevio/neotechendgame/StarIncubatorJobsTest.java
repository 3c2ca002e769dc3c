/*
 * Drives the Star Incubator multiblock the way a player would. build() places the controller by a
 * right-click, so it faces the player, then writes the reference shell from layout() around it.
 * The wrench forms the shell, turning casings, glass and the pedestal into formed parts while
 * hatches stay. Clicks on the controller or a formed part report status as chat messages. The
 * cycle test fills the Modern Industrialization hatches, then follows start, EU payment per tick,
 * completion and output. Breaking the shell or the controller must give every block back. The last
 * test fuses a dropped heart and circuit into noetic stellar matter, including across a chunk
 * unload.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aztech.modern_industrialization.inventory.AbstractConfigurableStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.blockentities.hatches.EnergyHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.FluidHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.ItemHatch;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import aztech.modern_industrialization.util.Simulation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class StarIncubatorJobsTest {
    /**
     * The controller sits at the front of the shell. The item hatches are two blocks west and east
     * of it in the front wall, where layout() puts them in place of casings.
     */
    private static final BlockPos C = new BlockPos(0, 64, 0);
    private static final BlockPos ITEM_IN = new BlockPos(-2, 64, 0);
    private static final BlockPos ITEM_OUT = new BlockPos(2, 64, 0);

    private static Block mi(String path) {
        return BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", path));
    }

    private static Item miItem(String path) {
        return BuiltInRegistries.ITEM.get(new ResourceLocation("modern_industrialization", path));
    }

    // The job's reference layout behind a controller at C facing north, written out from its table.
    private static Map<BlockPos, Block> layout() {
        Block casing = NeoTechEndgame.STAR_INCUBATOR_CASING.get();
        Block glass = NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get();
        Map<BlockPos, Block> layout = new HashMap<>();
        for (int x = -4; x <= 4; x++) {
            for (int y = -1; y <= 5; y++) {
                for (int z = 0; z <= 8; z++) {
                    boolean ring = Math.abs(x) == 4 || z == 0 || z == 8;
                    boolean frame = y == -1 || y == 0 || y == 4 || y == 5 || x % 4 == 0 && z % 4 == 0;
                    if (ring || y == 5) {
                        layout.put(C.offset(x, y, z), ring && frame ? casing : glass);
                    }
                }
            }
        }
        // The pedestal is the one block inside the chamber; it is added here because the loop
        // leaves the interior empty.
        layout.put(C.offset(0, 0, 4), NeoTechEndgame.STAR_INCUBATOR_PEDESTAL.get());
        layout.put(ITEM_IN, mi("highly_advanced_item_input_hatch"));
        layout.put(ITEM_OUT, mi("highly_advanced_item_output_hatch"));
        layout.put(C.offset(0, 0, 8), mi("superconductor_energy_input_hatch"));
        layout.put(C.offset(-4, 0, 3), mi("highly_advanced_fluid_input_hatch"));
        layout.put(C.offset(4, 0, 3), mi("highly_advanced_fluid_input_hatch"));
        // The controller's own spot is removed so writing the layout never overwrites it.
        layout.remove(C);
        return layout;
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static StarIncubatorControllerBlockEntity build(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        // Standing north of C and looking south (yaw 0), the player places the controller facing them.
        player.setPos(0.5D, 64.0D, -2.5D);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER_ITEM.get()));
        click(player, C);
        assertEquals(Direction.NORTH, level.getBlockState(C).getValue(StarIncubatorControllerBlock.FACING));
        // The shell is written after the controller, so the controller already exists when its
        // parts arrive.
        layout().forEach((pos, block) -> level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL));
        return (StarIncubatorControllerBlockEntity) level.getBlockEntity(C);
    }

    private static InteractionResult wrench(ServerPlayer player, BlockPos pos) {
        ItemStack wrench = new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
        return click(player, pos);
    }

    // A right-click on the block with what the player holds.
    private static InteractionResult click(ServerPlayer player, BlockPos pos) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
    }

    /**
     * Reads the newest chat message; it throws if the player has received none.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).message().getString();
    }

    /**
     * Counts formed parts across the whole 567-cell box. A formed shell gives 146 casings + 121
     * glass + 1 pedestal = 268, because the hatches stay as they are.
     */
    private static int formedParts(ServerLevel level) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(C.offset(-4, -1, 0), C.offset(4, 5, 8))) {
            count += level.getBlockState(pos).is(NeoTechEndgame.STAR_INCUBATOR_FORMED_PART.get()) ? 1 : 0;
        }
        return count;
    }

    @Test
    void wrenchFormsTheLayoutFromACasingAndClicksShowTheStatus() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        StarIncubatorControllerBlockEntity controller = build(player);

        // Found from a floor casing and from roof glass; a cell inside the chamber is not part of it.
        assertEquals(C, StarIncubatorControllerBlock.findController(level, new BlockPos(-4, 63, 0)));
        assertEquals(C, StarIncubatorControllerBlock.findController(level, new BlockPos(0, 69, 4)));
        assertNull(StarIncubatorControllerBlock.findController(level, new BlockPos(0, 65, 4)));
        assertEquals(InteractionResult.CONSUME, click(player, C));
        // The counts are the full requirement rather than what is missing: the message is the same
        // with the shell complete and with one glass removed.
        assertEquals("Star Incubator incomplete: needs 146 casings and 121 glass", lastMessage(player));

        // One missing glass: the wrench passes and changes nothing.
        level.setBlock(new BlockPos(1, 65, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.PASS, wrench(player, new BlockPos(-4, 63, 0)));
        assertEquals("Star Incubator incomplete: needs 146 casings and 121 glass", lastMessage(player));
        assertEquals(0, formedParts(level));

        level.setBlock(new BlockPos(1, 65, 0), NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.CONSUME, wrench(player, new BlockPos(-4, 63, 0)));
        assertEquals("Star Incubator formed", lastMessage(player));
        assertEquals(268, formedParts(level));
        assertTrue(level.getBlockState(ITEM_IN).is(mi("highly_advanced_item_input_hatch")));
        assertTrue(controller.isFormed());
        assertTrue(level.getBlockState(C).getValue(StarIncubatorControllerBlock.FORMED));

        // A formed part shows the controller's status; one with no controller around passes.
        assertEquals(InteractionResult.CONSUME, click(player, new BlockPos(0, 65, 0)));
        assertTrue(lastMessage(player).startsWith("Ready: needs an unstable heart of a star, 128 nukes, 8 singularities"));
        level.setBlock(new BlockPos(50, 64, 50), NeoTechEndgame.STAR_INCUBATOR_FORMED_PART.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.PASS, click(player, new BlockPos(50, 64, 50)));
    }

    /**
     * Sets the key and then adds the amount to any Modern Industrialization slot; the unchecked
     * cast lets one helper take both item and fluid keys.
     */
    private static void put(AbstractConfigurableStack<?> slot, Object key, long amount) {
        @SuppressWarnings("unchecked")
        AbstractConfigurableStack<Object> stack = (AbstractConfigurableStack<Object>) slot;
        stack.setKey(key);
        stack.increment(amount);
    }

    /**
     * Sums the amounts across the slots, so several slots of the same item count together.
     */
    private static long total(List<? extends AbstractConfigurableStack<?>> slots) {
        return slots.stream().mapToLong(AbstractConfigurableStack::getAmount).sum();
    }

    @Test
    void cycleTakesTheInputsPaysEuPerTickAndPutsOutAStabilizedHeart() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        StarIncubatorControllerBlockEntity controller = build(player);
        wrench(player, C);
        List<ConfigurableItemStack> input = ((ItemHatch) level.getBlockEntity(ITEM_IN)).getInventory().getItemStacks();
        put(input.get(0), ItemVariant.of(NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get().getDefaultInstance()), 1);
        // Nukes are split over two slots, 64 + 63 = 127, one short of the 128 the status asks for.
        // With the heart and 8 singularities the inputs total 136.
        put(input.get(1), ItemVariant.of(miItem("nuke").getDefaultInstance()), 64);
        put(input.get(2), ItemVariant.of(miItem("nuke").getDefaultInstance()), 63);
        put(input.get(3), ItemVariant.of(miItem("singularity").getDefaultInstance()), 8);
        FluidHatch west = (FluidHatch) level.getBlockEntity(C.offset(-4, 0, 3));
        FluidHatch east = (FluidHatch) level.getBlockEntity(C.offset(4, 0, 3));
        put(west.getInventory().getFluidStacks().get(0), FluidVariant.of(BuiltInRegistries.FLUID.get(new ResourceLocation("modern_industrialization", "cryofluid"))), 64_000);
        put(east.getInventory().getFluidStacks().get(0), FluidVariant.of(BuiltInRegistries.FLUID.get(new ResourceLocation("modern_industrialization", "uu_matter"))), 16_000);
        EnergyHatch energy = (EnergyHatch) level.getBlockEntity(C.offset(0, 0, 8));
        // The energy hatch gets exactly ten ticks' worth of EU.
        energy.getEnergyComponent().insertEu(10 * StarIncubatorControllerBlockEntity.EU_PER_TICK, Simulation.ACT);

        // 127 nukes: a start is tried and nothing is taken.
        Game.tick(player, 40);
        assertFalse(controller.isActive());
        assertEquals(136, total(input));

        put(input.get(4), ItemVariant.of(miItem("nuke").getDefaultInstance()), 1);
        // Start attempts are not made every tick, so the test waits up to 20 ticks for the cycle
        // to begin.
        for (int tick = 0; tick < 20 && !controller.isActive(); tick++) {
            Game.tick(player, 1);
        }
        assertTrue(controller.isActive());
        assertTrue(level.getBlockState(C).getValue(StarIncubatorControllerBlock.ACTIVE));
        assertEquals(0, controller.progress());
        // Starting takes every input at once: items and both fluids drop to zero.
        assertEquals(0, total(input));
        assertEquals(0, total(west.getInventory().getFluidStacks()) + total(east.getInventory().getFluidStacks()));

        // Ten paid ticks drain the ten ticks' worth of EU; the eleventh stalls.
        Game.tick(player, 10);
        assertEquals(10, controller.progress());
        assertEquals(0, energy.getEnergyComponent().getEu());
        Game.tick(player, 1);
        assertEquals(10, controller.progress());

        // Loading a tag jumps the cycle forward. A progress of 36,000 out of 72,000 reads as 50.0
        // percent, and the 36,000 ticks left at 20 ticks per second read as 1800 s.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Formed", true);
        tag.putBoolean("Active", true);
        tag.putInt("Progress", 36_000);
        controller.load(tag);
        assertEquals("Incubating: 50.0 percent, 1800 s left", controller.statusMessage().getString());

        // The last paid tick, then the output is full: the cycle waits at full progress until there is room.
        tag.putInt("Progress", 71_999);
        controller.load(tag);
        energy.getEnergyComponent().insertEu(StarIncubatorControllerBlockEntity.EU_PER_TICK, Simulation.ACT);
        List<ConfigurableItemStack> output = ((ItemHatch) level.getBlockEntity(ITEM_OUT)).getInventory().getItemStacks();
        // One singularity in every output slot leaves no room for the heart.
        output.forEach(slot -> put(slot, ItemVariant.of(miItem("singularity").getDefaultInstance()), 1));
        // The first tick pays the last EU and reaches 72,000; the second finds no room and holds
        // there.
        Game.tick(player, 2);
        assertEquals(72_000, controller.progress());
        assertEquals("Output full at 100.0 percent (0 s left): empty it", controller.statusMessage().getString());
        // Freeing the eighth slot lets the next tick place the heart there, end the cycle and
        // reset progress.
        output.get(7).decrement(1);
        Game.tick(player, 1);
        assertFalse(controller.isActive());
        assertEquals(0, controller.progress());
        assertEquals(NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get(), output.get(7).getVariant().getItem());
        assertEquals(1, output.get(7).getAmount());
        assertFalse(level.getBlockState(C).getValue(StarIncubatorControllerBlock.ACTIVE));
    }

    @Test
    void brokenShellOrControllerGivesTheBlocksBack() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        StarIncubatorControllerBlockEntity controller = build(player);
        wrench(player, C);

        // Removing one front glass breaks the formed shell. Within 40 ticks the controller
        // unforms, and every layout spot holds its original block again, including the removed
        // glass.
        level.setBlock(new BlockPos(1, 65, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Game.tick(player, 40);
        assertFalse(controller.isFormed());
        assertFalse(level.getBlockState(C).getValue(StarIncubatorControllerBlock.FORMED));
        layout().forEach((pos, block) -> assertTrue(level.getBlockState(pos).is(block), pos::toString));

        // Breaking the controller of a formed incubator restores the shell and leaves the controller gone.
        wrench(player, C);
        assertEquals(268, formedParts(level));
        level.setBlock(C, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(level.getBlockState(C).isAir());
        layout().forEach((pos, block) -> assertTrue(level.getBlockState(pos).is(block), pos::toString));
    }

    /**
     * Scans every entity in the level, so drops are found wherever they have moved.
     */
    private static List<ItemEntity> items(ServerLevel level, Item item) {
        return level.getAllEntities().stream().filter(entity -> entity instanceof ItemEntity drop && drop.getItem().is(item))
                .map(ItemEntity.class::cast).toList();
    }

    @Test
    void droppedHeartAndCircuitFuseIntoNoeticStellarMatter() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        // Out of pickup reach of the drops, which lie on dirt.
        player.setPos(0.0D, 64.0D, 4.0D);
        Item heart = NeoTechEndgame.STABILIZED_HEART_OF_A_STAR.get();
        Item circuit = NeoTechEndgame.PHOTONIC_CIRCUIT.get();
        // The near heart and circuit lie two blocks apart and pair up. The far pair lies four
        // apart and must not.
        Entity[] drops = {
            new ItemEntity(level, 1, 64, 0, new ItemStack(heart)), new ItemEntity(level, 3, 64, 0, new ItemStack(circuit)),
            // 4 blocks apart: out of reach.
            new ItemEntity(level, 1, 64, 8, new ItemStack(heart)), new ItemEntity(level, 5, 64, 8, new ItemStack(circuit))};
        for (Entity drop : drops) {
            // Dirt under each drop stops it falling before the pairing check.
            level.setBlock(BlockPos.containing(drop.getX(), 63, drop.getZ()), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            level.addFreshEntity(drop);
        }
        // The test needs an even game time so that the pairing happens on the very next tick.
        assertEquals(0L, level.getGameTime() % 2);
        Game.tick(player, 1);
        assertTrue(drops[0].isRemoved() && drops[1].isRemoved());
        assertFalse(drops[2].isRemoved() || drops[3].isRemoved());

        // The chat line arrives one tick after the pair is drawn in, as a normal chat message
        // rather than on the action bar.
        Game.tick(player, 1);
        assertEquals("The heart of a star draws in the photonic circuit...", player.messages.get(0).message().getString());
        assertFalse(player.messages.get(0).actionBar());
        // The result appears 50 ticks after the pair was drawn in: none after 49, one after 50.
        Game.tick(player, 47);
        assertTrue(items(level, NeoTechEndgame.NOETIC_STELLAR_MATTER.get()).isEmpty());
        Game.tick(player, 1);
        List<ItemEntity> result = items(level, NeoTechEndgame.NOETIC_STELLAR_MATTER.get());
        assertEquals(1, result.size());
        // 1.15 above the middle of the pair where it was drawn in (the drops had hopped once).
        Vec3 centre = drops[0].position().add(drops[1].position()).scale(0.5D).add(0.0D, 1.15D, 0.0D);
        assertTrue(result.get(0).position().distanceTo(centre) < 1.0E-9D);

        // The floating copies never pair again: one fusion, and only the far pair is left.
        Game.tick(player, 20);
        assertEquals(1, items(level, NeoTechEndgame.NOETIC_STELLAR_MATTER.get()).size());
        assertEquals(List.of(drops[2]), items(level, heart));
        assertEquals(List.of(drops[3]), items(level, circuit));

        // Another pair whose chunk unloads while the copies orbit: the saved copies load again beside the
        // player, neither pair nor get picked up, and the fusion still yields one result.
        player.setPos(0.0D, 64.0D, 20.0D);
        for (Entity drop : new Entity[] {new ItemEntity(level, 1, 64, 24, new ItemStack(heart)), new ItemEntity(level, 3, 64, 24, new ItemStack(circuit))}) {
            level.setBlock(BlockPos.containing(drop.getX(), 63, drop.getZ()), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            level.addFreshEntity(drop);
        }
        Game.tick(player, 4);
        // Unloading the pair's chunk after four ticks saves exactly two entities, the floating
        // copies.
        List<CompoundTag> saved = level.unloadChunk(new ChunkPos(new BlockPos(1, 64, 24)));
        assertEquals(2, saved.size());
        Game.tick(player, 60);
        // The player waits beside the pair's spot before the chunk is reloaded, so any pickup of
        // the copies would show up.
        player.setPos(2.0D, 64.0D, 24.0D);
        level.reloadChunk(saved);
        Game.tick(player, 120);
        assertTrue(player.getInventory().items.stream().noneMatch(stack -> stack.is(heart) || stack.is(circuit)));
        Item matter = NeoTechEndgame.NOETIC_STELLAR_MATTER.get();
        // The count covers drops on the ground and items in the player's inventory, since the
        // player may pick up the new result. Two in total means the earlier fusion plus exactly
        // one more.
        assertEquals(2, items(level, matter).size() + player.getInventory().items.stream().filter(stack -> stack.is(matter)).mapToInt(ItemStack::getCount).sum());
    }
}
