/*
 * Exercises the Quantum Tether and Quantum Manifold Tether through the server game mode, the same
 * entry points a real right-click uses, then checks item tags, chat messages, stored energy, open
 * menus and the level's chunk tickets. Binding toggles sneak around useItemOn, and a plain use
 * goes through useItem with no block targeted. The last helper reads the newest chat message, and
 * tickets lists every ticket in the player's level. A remote open is expected to cost 400,000 and
 * to hold one ticket keyed by the player's UUID that must go when the menu closes, the bound block
 * goes or the player leaves.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import appeng.core.AE2Content;
import aztech.modern_industrialization.machines.gui.MachineMenuServer;
import de.ellpeck.actuallyadditions.mod.tile.TileEntityEnergizer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class TetherJobsTest {
    /**
     * Positions sit in separate chunks. MACHINE at x = z = 100 falls in chunk (6, 6) because 100
     * >> 4 = 6, which is the ticket position checked later.
     */
    private static final BlockPos CASING = new BlockPos(10, 64, 10);
    private static final BlockPos MACHINE = new BlockPos(100, 64, 100);
    private static final BlockPos ENERGIZER = new BlockPos(200, 64, 0);

    /**
     * Aims at the block's centre on its top face with inside set to false, as for a normal click
     * from outside the block.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Energy is written before the stack goes into the main hand. The same stack is returned so a
     * test can read its tag and energy after later uses.
     */
    private static ItemStack hold(ServerPlayer player, Item item, long energy) {
        ItemStack stack = new ItemStack(item);
        EndgameEnergy.setStored(stack, energy);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    // Sneak-use on a block binds it.
    private static InteractionResult bind(ServerPlayer player, BlockPos pos) {
        // Sneak is released after the click so the next use counts as a plain use. Leaving it down
        // would turn that use into the clearing sneak-use.
        player.setShiftKeyDown(true);
        InteractionResult result = player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
        player.setShiftKeyDown(false);
        return result;
    }

    /**
     * Uses the held item with no block targeted. This is the path that opens a bound block or,
     * while sneaking, clears the binding.
     */
    private static void use(ServerPlayer player) {
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /**
     * Text of the newest chat message. A call before any message has arrived fails on index -1.
     */
    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).message().getString();
    }

    /**
     * Tests compare this whole list, so any other ticket on the level would also make them fail.
     */
    private static List<ServerChunkCache.Ticket<?>> tickets(ServerPlayer player) {
        return ((ServerLevel) player.level()).getChunkSource().getTickets();
    }

    private static void place(ServerPlayer player, BlockPos pos, Block block) {
        player.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Looks up blocks from other mods by registry id, where this mod has no field for them.
     */
    private static Block block(String namespace, String path) {
        return BuiltInRegistries.BLOCK.get(new ResourceLocation(namespace, path));
    }

    /**
     * Without a binding, a plain use only reports. A bind returns CONSUME, and the tag must equal
     * exactly the three keys built here, so any extra key written by binding fails. Binding also
     * spawns 36 END_ROD particles and makes the item glint. A sneak-use in the air removes the
     * whole tag, so getTag() is null rather than empty.
     */
    @Test
    void sneakUseBindsABlockAndSneakUseInTheAirClears() {
        ServerPlayer player = Game.player();
        place(player, CASING, NeoTechEndgame.STAR_INCUBATOR_CASING.get());
        ItemStack tether = hold(player, NeoTechEndgame.QUANTUM_TETHER.get(), 0);
        use(player);
        assertEquals("Not bound: sneak-use on a block first", last(player));

        assertEquals(InteractionResult.CONSUME, bind(player, CASING));
        CompoundTag expected = new CompoundTag();
        expected.putString("TetherDimension", "minecraft:overworld");
        expected.putLong("TetherPos", CASING.asLong());
        expected.putString("TetherName", "Star Incubator Casing");
        assertEquals(expected, tether.getTag());
        assertEquals("Bound to Star Incubator Casing at 10, 64, 10 in minecraft:overworld", last(player));
        assertEquals(36, ((ServerLevel) player.level()).getParticleCount(ParticleTypes.END_ROD));
        assertTrue(tether.getItem().isFoil(tether));

        // Sneak stays down for this use because useItem while sneaking is the clearing path.
        player.setShiftKeyDown(true);
        use(player);
        assertNull(tether.getTag());
        assertEquals("Binding cleared", last(player));
    }

    @Test
    void useOpensABoundMachineAnywhereForEnergyAndHoldsItsChunkUntilClosed() {
        // The energy warning formats its number with the default locale. US gives 400,000 with a
        // comma, which the message check below expects.
        Locale.setDefault(Locale.US);
        ServerPlayer player = Game.player();
        place(player, MACHINE, block("modern_industrialization", "highly_advanced_item_input_hatch"));
        ItemStack tether = hold(player, NeoTechEndgame.QUANTUM_TETHER.get(), 1_000_000);
        bind(player, MACHINE);
        use(player);
        assertInstanceOf(MachineMenuServer.class, player.containerMenu);
        // A remote open charges 400,000: 1,000,000 − 400,000 = 600,000.
        assertEquals(600_000, EndgameEnergy.getStored(tether));
        assertEquals(1, tickets(player).size());
        ServerChunkCache.Ticket<?> ticket = tickets(player).get(0);
        // The ticket is keyed by the player's UUID at distance 3 on MACHINE's chunk, where 100 >>
        // 4 = 6 on both axes.
        assertEquals(List.of("neotech_quantum_tether_menu", new ChunkPos(6, 6), 3, player.getUUID()),
                List.of(ticket.type().toString(), ticket.pos(), ticket.distance(), ticket.key()));
        // One tick with the player far away must not close the remote menu.
        Game.tick(player, 1);
        assertInstanceOf(MachineMenuServer.class, player.containerMenu);
        // Closing the menu is what releases the ticket, as the empty list after it shows.
        player.closeContainer();
        assertEquals(List.of(), tickets(player));

        // Short of 400,000: a warning, no menu, no ticket, nothing drawn.
        EndgameEnergy.setStored(tether, 399_999);
        use(player);
        assertEquals("Not enough energy: needs 400,000 EU", last(player));
        assertSame(player.inventoryMenu, player.containerMenu);
        assertEquals(List.of(), tickets(player));
        assertEquals(399_999, EndgameEnergy.getStored(tether));

        // No block entity there: unavailable. A far block entity with no remote screen: no interface.
        EndgameEnergy.setStored(tether, 1_000_000);
        // Rebinding to CASING replaces MACHINE on the same tether, so one charged stack serves
        // each failure case.
        bind(player, CASING);
        use(player);
        assertEquals("The bound block can't be reached", last(player));
        place(player, MACHINE.above(), NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get());
        bind(player, MACHINE.above());
        use(player);
        assertEquals("The bound block has no interface to open", last(player));
        // Someone else's Phase Array stays shut; an unowned one opens remotely.
        BlockPos array = MACHINE.offset(1, 0, 0);
        place(player, array, NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get());
        CompoundTag owned = new CompoundTag();
        // A random UUID cannot match the test player, so the array reads as owned by someone else.
        owned.putUUID("Owner", UUID.randomUUID());
        player.level().getBlockEntity(array).load(owned);
        bind(player, array);
        use(player);
        assertEquals("This Phase Array belongs to someone else", last(player));
        assertEquals(List.of(), tickets(player));
        // The ownership refusal comes before any charge, so energy stays at 1,000,000.
        assertEquals(1_000_000, EndgameEnergy.getStored(tether));
        // Loading an empty tag leaves the array with no Owner, which the next use treats as
        // unowned.
        player.level().getBlockEntity(array).load(new CompoundTag());
        use(player);
        // This open costs 400,000, leaving 600,000 for the near check below.
        assertInstanceOf(PhaseArrayMenu.class, player.containerMenu);
        assertInstanceOf(PhaseArrayMenu.class, player.clientMenu);
        player.closeContainer();

        // Within 8 blocks the block is used as if clicked, for the same price.
        BlockPos near = new BlockPos(3, 64, 0);
        // The player stands at (0.5, 64, 0.5) and near is (3, 64, 0), about 2.5 blocks away and
        // inside the 8-block range.
        player.setPos(0.5D, 64.0D, 0.5D);
        place(player, near, NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get());
        bind(player, near);
        use(player);
        // Using the controller as if clicked yields its own structure report instead of a tether
        // message.
        assertEquals("Star Incubator incomplete: needs 146 casings and 121 glass", last(player));
        // The 600,000 left after the Phase Array open, minus the same 400,000, gives 200,000.
        assertEquals(200_000, EndgameEnergy.getStored(tether));

        // Leaving the game closes the remote menu, and its ticket goes with it.
        EndgameEnergy.setStored(tether, 1_000_000);
        // Refilled and rebound to MACHINE so a fresh remote menu and ticket exist before the
        // player is removed.
        bind(player, MACHINE);
        use(player);
        assertEquals(1, tickets(player).size());
        player.getServer().getPlayerList().remove(player);
        assertEquals(List.of(), tickets(player));
    }

    /**
     * The remote energizer menu mirrors the energizer's storage: 45,000 of 50,000 after the fill.
     * The extra 5,000 shows on the client copy only after a tick. Quick-moving menu slot 2 sends
     * the lance into the energizer's slot 0. Quick-moving slot 0 sends it back to player inventory
     * slot 8. Replacing the energizer with air and ticking returns the player to the inventory
     * menu and removes the ticket.
     */
    @Test
    void remoteEnergizerMenuShowsItsEnergyMovesItemsAndClosesWhenTheEnergizerGoes() {
        ServerPlayer player = Game.player();
        place(player, ENERGIZER, block("actuallyadditions", "energizer"));
        TileEntityEnergizer energizer = (TileEntityEnergizer) player.level().getBlockEntity(ENERGIZER);
        energizer.storage.receiveEnergy(45_000, false);
        hold(player, NeoTechEndgame.QUANTUM_TETHER.get(), 1_000_000);
        bind(player, ENERGIZER);
        use(player);
        assertInstanceOf(RemoteEnergizerMenu.class, player.containerMenu);
        RemoteEnergizerMenu client = assertInstanceOf(RemoteEnergizerMenu.class, player.clientMenu);
        assertEquals(45_000, client.energy());
        assertEquals(50_000, client.capacity());
        energizer.storage.receiveEnergy(5_000, false);
        Game.tick(player, 1);
        assertEquals(50_000, client.energy());

        // Shift-click from the main inventory (menu slot 2) goes to the charge input, and back out again.
        player.getInventory().setItem(9, new ItemStack(NeoTechEndgame.PHASE_LANCE.get()));
        player.containerMenu.clicked(2, 0, ClickType.QUICK_MOVE, player);
        assertSame(NeoTechEndgame.PHASE_LANCE.get(), energizer.inv.getStackInSlot(0).getItem());
        player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertTrue(energizer.inv.getStackInSlot(0).isEmpty());
        assertSame(NeoTechEndgame.PHASE_LANCE.get(), player.getInventory().getItem(8).getItem());
        // Moving items does not add a second ticket.
        assertEquals(1, tickets(player).size());

        place(player, ENERGIZER, Blocks.AIR);
        Game.tick(player, 1);
        assertSame(player.inventoryMenu, player.containerMenu);
        assertEquals(List.of(), tickets(player));
    }

    /**
     * For AE2's own chest menu, the tether keeps its ticket while the menu stays open across a
     * tick. Closing alone leaves the ticket in place. It goes only after the next player tick, so
     * the tick after the close is required. Reopening adds a ticket again, and removing the player
     * clears it at once.
     */
    @Test
    void nativeAe2ScreenKeepsItsTicketUntilThePlayerTickSeesItClosedOrThePlayerLeaves() {
        ServerPlayer player = Game.player();
        BlockPos chest = new BlockPos(40, 64, 0);
        place(player, chest, block("ae2", "chest"));
        hold(player, NeoTechEndgame.QUANTUM_TETHER.get(), 1_000_000);
        bind(player, chest);
        use(player);
        assertSame(AE2Content.CHEST_MENU, player.containerMenu.getType());
        assertEquals(1, tickets(player).size());
        Game.tick(player, 1);
        assertEquals(1, tickets(player).size());
        player.closeContainer();
        Game.tick(player, 1);
        assertEquals(List.of(), tickets(player));

        use(player);
        assertEquals(1, tickets(player).size());
        player.getServer().getPlayerList().remove(player);
        assertEquals(List.of(), tickets(player));
    }

    /**
     * Reads the manifold's binding list straight from the main-hand stack, for comparison with the
     * menu's copy.
     */
    private static List<QuantumManifoldMenu.Entry> entries(ServerPlayer player) {
        return QuantumManifoldTetherItem.entries(player.getMainHandItem());
    }

    /**
     * Sends a client-to-server payload. The assertions after each send expect it to have been
     * handled before the next line runs.
     */
    private static void send(CustomPacketPayload payload) {
        PacketDistributor.SERVER.noArg().send(payload);
    }

    /**
     * Bind count: CASING makes 1, and rebinding CASING keeps it at 1. ENERGIZER makes 2, and the
     * loop adds x = 0 to 7 as 3 to 10, so x = 8 is refused with the full message. Rebinding an
     * existing block still works when full and reports 10 / 10.
     */
    @Test
    void manifoldKeepsTenBindingsAndItsMenuSelectsAndRemovesThem() {
        ServerPlayer player = Game.player();
        place(player, CASING, NeoTechEndgame.STAR_INCUBATOR_CASING.get());
        place(player, ENERGIZER, block("actuallyadditions", "energizer"));
        ItemStack manifold = hold(player, NeoTechEndgame.QUANTUM_MANIFOLD_TETHER.get(), 1_000_000);
        bind(player, CASING);
        assertEquals("Bound Star Incubator Casing (1 / 10)", last(player));
        bind(player, CASING);
        assertEquals("Rebound Star Incubator Casing (1 / 10)", last(player));
        bind(player, ENERGIZER);
        for (int x = 0; x < 9; x++) {
            bind(player, new BlockPos(x, 64, 20));
        }
        assertEquals("All 10 bindings are in use", last(player));
        assertEquals(10, entries(player).size());
        bind(player, CASING);
        assertEquals("Rebound Star Incubator Casing (10 / 10)", last(player));

        use(player);
        QuantumManifoldMenu client = assertInstanceOf(QuantumManifoldMenu.class, player.clientMenu);
        assertEquals(entries(player), client.entries());
        // Valid indices run 0 to 9 for ten entries, so 10 is out of range. The refusal also closes
        // the menu.
        send(new QuantumManifoldSelectPayload(InteractionHand.MAIN_HAND, 10));
        assertEquals("No such binding", last(player));
        assertSame(player.inventoryMenu, player.containerMenu);

        // Removing reopens the menu with the shifted list; an index past the end leaves the menu open.
        use(player);
        // Index 0 is CASING. Removing it shifts ENERGIZER to index 0 and reopens the menu with the
        // shorter list.
        send(new QuantumManifoldRemovePayload(InteractionHand.MAIN_HAND, 0));
        assertEquals("Removed Star Incubator Casing", last(player));
        assertEquals(9, entries(player).size());
        assertEquals(ENERGIZER, entries(player).get(0).pos());
        QuantumManifoldMenu reopened = assertInstanceOf(QuantumManifoldMenu.class, player.containerMenu);
        assertEquals(entries(player), ((QuantumManifoldMenu) player.clientMenu).entries());
        // Nine entries leave indices 0 to 8, so 9 is refused and the same menu instance stays
        // open.
        send(new QuantumManifoldRemovePayload(InteractionHand.MAIN_HAND, 9));
        assertEquals("No such binding", last(player));
        assertSame(reopened, player.containerMenu);

        // A request for the other hand is ignored; selecting opens the binding on the manifold's energy.
        send(new QuantumManifoldSelectPayload(InteractionHand.OFF_HAND, 0));
        assertSame(reopened, player.containerMenu);
        // Entry 0 is now ENERGIZER, whose remote menu opens for 1,000,000 − 400,000 = 600,000.
        send(new QuantumManifoldSelectPayload(InteractionHand.MAIN_HAND, 0));
        assertInstanceOf(RemoteEnergizerMenu.class, player.containerMenu);
        assertEquals(600_000, EndgameEnergy.getStored(manifold));
    }
}
