/*
 * Drives the phase array and its tools through a live world. Each test places blocks, items or
 * entities around a fixed controller position and advances the world with Game.tick. It then
 * checks block states, saved tags, energy counts, menus and chat keys. The build helper lays out
 * the 55 cells from PhaseArrayStructure.requirements for a chosen orientation. formedParts walks
 * the same list to count the cells swapped for the formed-part block. Client-side checks go
 * through Minecraft.getInstance, its screen and its gameMode, so menu buttons and payloads take
 * the same route as real clicks. The tests share only the fixed positions; each builds its own
 * setup from the player it gets.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import aztech.modern_industrialization.api.energy.CableTier;
import aztech.modern_industrialization.api.energy.EnergyApi;
import aztech.modern_industrialization.api.energy.MIEnergyStorage;
import aztech.modern_industrialization.machines.blockentities.hatches.EnergyHatch;
import aztech.modern_industrialization.util.Simulation;
import com.jalbevio.neotechendgame.PhaseArrayStructure.Orientation;
import com.jalbevio.neotechendgame.PhaseArrayStructure.Part;
import loader.Start;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PhaseArrayJobsTest {
    /**
     * Controller position; every cell of the layout is computed relative to it through
     * Requirement.at.
     */
    private static final BlockPos K = new BlockPos(0, 64, 0);
    /**
     * The energy input hatch cell. The upward build is checked to hold the hatch here, and
     * removing this cell after the downward build also unforms the array.
     */
    private static final BlockPos HATCH = new BlockPos(0, 64, -3);
    /**
     * A layout cell three blocks off on both x and z, used as the click target for opening the
     * menu from a part.
     */
    private static final BlockPos PART = new BlockPos(3, 64, 3);

    private static Block hatchBlock() {
        // Looks up the Modern Industrialization superconductor input hatch by id.
        // BuiltInRegistries.BLOCK is a defaulted registry, so an unknown id yields air rather than
        // null.
        return BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "superconductor_energy_input_hatch"));
    }

    private static Block blockFor(Part part) {
        // Maps each structure part to the block a player would place. The switch has no default
        // branch, so a new Part constant fails to compile here until it is given a block.
        return switch (part) {
            case CASING -> NeoTechEndgame.PHASE_ARRAY_CASING.get();
            case LENS -> NeoTechEndgame.PHASE_ARRAY_LENS.get();
            case ENERGY_INPUT -> hatchBlock();
        };
    }

    // The 55 cells of the layout around a controller at K, leaving out one position.
    private static PhaseArrayControllerBlockEntity build(Level level, Orientation orientation, BlockPos leftOut) {
        // Cells are placed in requirements order, each with UPDATE_ALL so that neighbours and
        // block entities see the change.
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            BlockPos at = requirement.at(K, orientation);
            // With leftOut null, no cell matches and the full shell is built.
            if (!at.equals(leftOut)) {
                level.setBlock(at, blockFor(requirement.part()).defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The controller goes down after the shell. The cast assumes its block creates a
        // PhaseArrayControllerBlockEntity at K; any other block entity throws ClassCastException.
        level.setBlock(K, NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        return (PhaseArrayControllerBlockEntity) level.getBlockEntity(K);
    }

    // How many cells hold the formed part; every other cell must hold its own block or be empty.
    private static int formedParts(Level level, Orientation orientation) {
        int formed = 0;
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            BlockState state = level.getBlockState(requirement.at(K, orientation));
            if (state.is(NeoTechEndgame.PHASE_ARRAY_FORMED_PART.get())) {
                formed++;
            } else if (!state.isAir()) {
                // The requirement's toString becomes the failure message, naming the cell that
                // holds the wrong block.
                assertTrue(state.is(blockFor(requirement.part())), requirement.toString());
            }
        }
        return formed;
    }

    private static boolean controllerFormed(Level level) {
        // getValue throws if the block at K lacks the FORMED property, so this helper only works
        // while the controller is still in place.
        return level.getBlockState(K).getValue(PhaseArrayControllerBlock.FORMED);
    }

    private static String savedOrientation(PhaseArrayControllerBlockEntity array) {
        CompoundTag tag = new CompoundTag();
        // Serializes through saveAdditional and reads back the lower-case name written there, "up"
        // or "down" in these tests.
        array.saveAdditional(tag);
        return tag.getString("Orientation");
    }

    // A right-click on the block with what the player holds.
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        // Hits the block centre on its top face, as a real click would, so both block use and item
        // use get a chance to run.
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static void useItem(ServerPlayer player) {
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private static String lastMessageKey(ServerPlayer player) {
        // Reads the newest chat line. It throws if no message was sent or if the line is not a
        // translatable component.
        Component message = player.messages.get(player.messages.size() - 1).message();
        return ((TranslatableContents) message.getContents()).getKey();
    }

    private static <T extends LivingEntity> T spawn(Level level, EntityType<T> type, double x, double y, double z, float health) {
        // The max-health attribute is raised before setHealth, because setHealth clamps to the
        // current maximum. A 1000-health zombie would otherwise be capped at its default.
        T mob = type.create(level);
        mob.setPos(x, y, z);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth(health);
        level.addFreshEntity(mob);
        return mob;
    }

    private static List<PhaseArrayRoundEntity> rounds(Level level) {
        // A 300-block box around K, wide enough to include rounds flying out toward distant
        // targets.
        return level.getEntitiesOfClass(PhaseArrayRoundEntity.class, new AABB(K).inflate(300.0D));
    }

    @Test
    void formsByItselfAndComesApartWhenAPartOrTheControllerIsBroken() {
        // One tick after building is enough to form. 54 of the 55 cells become the formed part,
        // while the cell at HATCH keeps the hatch block.
        ServerPlayer player = Game.player();
        Level level = player.level();
        PhaseArrayControllerBlockEntity array = build(level, Orientation.UP, null);

        Game.tick(player, 1);
        assertTrue(array.isFormed());
        assertTrue(controllerFormed(level));
        assertEquals(54, formedParts(level, Orientation.UP));
        assertTrue(level.getBlockState(HATCH).is(hatchBlock()));
        assertEquals("up", savedOrientation(array));

        // A broken part is only noticed by the check every 40 ticks; the shell then comes back whole and re-forms.
        BlockPos lens = new BlockPos(3, 65, 0);
        // Removing a lens does not unform the array at once. One tick to form plus 38 here keeps
        // it formed, and only the 39th tick, the 40th since building, runs the check.
        level.setBlock(lens, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Game.tick(player, 38);
        assertTrue(array.isFormed());
        assertTrue(level.getBlockState(lens).isAir());
        Game.tick(player, 1);
        assertFalse(array.isFormed());
        assertFalse(controllerFormed(level));
        // Unforming turns every formed cell back into its own block, and the removed lens
        // reappears as a lens block. So the next tick finds a full shell and forms again.
        assertEquals(0, formedParts(level, Orientation.UP));
        assertTrue(level.getBlockState(lens).is(NeoTechEndgame.PHASE_ARRAY_LENS.get()));
        Game.tick(player, 1);
        assertTrue(array.isFormed());

        // Breaking the controller gives the shell back and leaves the controller gone.
        level.setBlock(K, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // With the controller gone, no formed cell is left and all 55 cells, the hatch included,
        // hold their original blocks.
        assertTrue(level.getBlockState(K).isAir());
        assertNull(level.getBlockEntity(K));
        assertEquals(0, formedParts(level, Orientation.UP));
        assertEquals(55, PhaseArrayStructure.requirements().stream()
                .filter(r -> level.getBlockState(r.at(K, Orientation.UP)).is(blockFor(r.part()))).count());
    }

    @Test
    void anIncompleteBuildWaitsADownwardOneFormsDownAndALostHatchKeepsItApart() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        // In a downward build, this lens sits three blocks below the controller.
        BlockPos topLens = new BlockPos(0, 61, 0);
        PhaseArrayControllerBlockEntity array = build(level, Orientation.DOWN, topLens);
        // For 100 ticks with one cell missing, the array never forms, no cell is swapped and the
        // gap stays air.
        Game.tick(player, 100);
        assertFalse(array.isFormed());
        assertEquals(0, formedParts(level, Orientation.DOWN));
        assertTrue(level.getBlockState(topLens).isAir());

        level.setBlock(topLens, NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState(), Block.UPDATE_ALL);
        // Filling the gap forms the array within one tick, and the orientation is saved as "down".
        Game.tick(player, 1);
        assertTrue(array.isFormed());
        assertEquals("down", savedOrientation(array));
        assertEquals(54, formedParts(level, Orientation.DOWN));

        // Losing the hatch unforms the array within 19 ticks. The 60 ticks after that show it does
        // not re-form while the hatch cell is empty, and every cell is back to its own block.
        level.setBlock(HATCH, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Game.tick(player, 19);
        assertFalse(array.isFormed());
        Game.tick(player, 60);
        assertFalse(array.isFormed());
        assertEquals(0, formedParts(level, Orientation.DOWN));
    }

    @Test
    void takesEnergyThroughItsPortsAndPullsItFromTheHatch() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        build(level, Orientation.UP, null);
        // Energy is offered through the controller's FE capability and through MI's sided API.
        // Each caps one insert at 4,194,304 and lets nothing out.
        IEnergyStorage fe = level.getCapability(Capabilities.EnergyStorage.BLOCK, K, null);
        assertEquals(4_194_304, fe.receiveEnergy(10_000_000, false));
        assertEquals(0, fe.extractEnergy(1_000, false));
        MIEnergyStorage mi = level.getCapability(EnergyApi.SIDED, K, Direction.NORTH);
        // Only superconductor-tier cables may connect; the EV tier is refused.
        assertTrue(mi.canConnect(CableTier.SUPERCONDUCTOR));
        assertFalse(mi.canConnect(CableTier.EV));
        assertEquals(4_194_304L, mi.receive(Long.MAX_VALUE, false));
        assertEquals(0L, mi.extract(1_000L, false));

        EnergyHatch hatch = (EnergyHatch) level.getBlockEntity(HATCH);
        // After the hatch gets 10,000,000 EU, one tick pulls 4,194,304 from it. The store becomes
        // 4,194,304 from FE plus 4,194,304 from MI plus 4,194,304 pulled, or 12,582,912, and the
        // hatch keeps 10,000,000 − 4,194,304 = 5,805,696.
        hatch.getEnergyComponent().insertEu(10_000_000L, Simulation.ACT);
        Game.tick(player, 1);
        assertEquals(3 * 4_194_304, fe.getEnergyStored());
        assertEquals(5_805_696L, hatch.getEnergyComponent().getEu());
    }

    @Test
    void turretFiresAtEnemiesOnlyWhenItCanPay() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        PhaseArrayControllerBlockEntity array = build(level, Orientation.UP, null);
        Game.tick(player, 1);
        // 100,000 FE cannot pay for a shot. So for 31 ticks, with a zombie 10 blocks east, the
        // energy stays untouched and no round appears.
        array.getFeStorage().receiveEnergy(100_000, false);
        LivingEntity zombie = spawn(level, EntityType.ZOMBIE, 10.0D, 64.0D, 0.0D, 20.0F);

        Game.tick(player, 31);
        assertEquals(100_000, array.getFeStorage().getEnergyStored());
        assertTrue(rounds(level).isEmpty());

        // The top-up brings the store to 4,194,304. The shot comes on the 16th tick after it, not
        // the 15th, and costs 4,194,304 − 4,014,304 = 180,000 FE.
        array.getFeStorage().receiveEnergy(4_094_304, false);
        Game.tick(player, 15);
        assertTrue(rounds(level).isEmpty());
        Game.tick(player, 1);
        assertEquals(4_014_304, array.getFeStorage().getEnergyStored());
        PhaseArrayRoundEntity round = rounds(level).get(0);
        assertEquals(1, rounds(level).size());
        // The round spawns over the controller at (0.5, 68.75, 0.5), 4.75 blocks above its base.
        // It moves 3.1 blocks per tick toward the zombie, east and downward.
        assertEquals(new Vec3(0.5D, 68.75D, 0.5D), round.position());
        assertEquals(3.1D, round.getDeltaMovement().length(), 1.0E-6D);
        assertTrue(round.getDeltaMovement().x > 0.0D && round.getDeltaMovement().y < 0.0D);
        // Within five ticks the 20-health zombie is dead and the round has removed itself on
        // impact.
        Game.tick(player, 5);
        assertTrue(zombie.isDeadOrDying());
        assertTrue(round.isRemoved());

        // A passive mob is left alone while friendly mobs are off.
        spawn(level, EntityType.COW, 10.0D, 64.0D, 0.0D, 20.0F);
        // Across 48 ticks with only a cow nearby, the store stays at 4,014,304, so no shot was
        // paid for.
        Game.tick(player, 48);
        assertEquals(4_014_304, array.getFeStorage().getEnergyStored());
    }

    @Test
    void siegeRoundHitsItsTargetBlastsTheNeighbourAndExpires() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        // Both mobs get 1000 health so that neither dies and the exact damage can be read. The cow
        // stands one block beyond the zombie.
        LivingEntity zombie = spawn(level, EntityType.ZOMBIE, 5.0D, 64.0D, 0.0D, 1000.0F);
        LivingEntity cow = spawn(level, EntityType.COW, 6.0D, 64.0D, 0.0D, 1000.0F);
        // The round is built by hand, six blocks above the origin and aimed at the zombie in siege
        // mode, with no controller involved.
        PhaseArrayRoundEntity round = new PhaseArrayRoundEntity(level, new Vec3(0.0D, 70.0D, 0.0D), zombie,
                PhaseArrayControllerBlockEntity.FireMode.SIEGE);
        level.addFreshEntity(round);
        Game.tick(player, 5);
        assertTrue(round.isRemoved());
        // The blast also reaches the hit zombie, but within its hurt cooldown it adds nothing.
        assertEquals(1000.0F - 420.0F, zombie.getHealth(), 0.01F);
        // The neighbour takes 42% of the 420-point hit: 1000 − 176.4 = 823.6.
        assertEquals(1000.0F - 420.0F * 0.42F, cow.getHealth(), 0.01F);

        // A target 1000 blocks away is never reached. The round survives 180 ticks and is removed
        // on the 181st, so its age ends it.
        LivingEntity far = spawn(level, EntityType.ZOMBIE, -1000.0D, 64.0D, 0.0D, 20.0F);
        PhaseArrayRoundEntity late = new PhaseArrayRoundEntity(level, new Vec3(0.0D, 70.0D, 0.0D), far,
                PhaseArrayControllerBlockEntity.FireMode.SIEGE);
        level.addFreshEntity(late);
        Game.tick(player, 180);
        assertFalse(late.isRemoved());
        Game.tick(player, 1);
        assertTrue(late.isRemoved());
    }

    @Test
    void controllerMenuOpensOnBothSidesFromAnyPartAndItsButtonsSetTheArray() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        PhaseArrayControllerBlockEntity array = build(level, Orientation.UP, null);
        Game.tick(player, 1);
        Minecraft minecraft = Minecraft.getInstance();

        // Clicking a formed part rather than the controller opens the menu, and the server and
        // client menus share one container id.
        assertEquals(InteractionResult.CONSUME, use(player, PART));
        PhaseArrayMenu menu = assertInstanceOf(PhaseArrayMenu.class, player.containerMenu);
        PhaseArrayMenu client = assertInstanceOf(PhaseArrayMenu.class, player.clientMenu);
        assertEquals(menu.containerId, client.containerId);
        assertTrue(client.stillValid(minecraft.player));

        // One press of the mode button moves the array to SWARM. The server menu then reports
        // 620,000 FE per shot.
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, PhaseArrayMenu.BUTTON_MODE);
        assertEquals(PhaseArrayControllerBlockEntity.FireMode.SWARM, array.getMode());
        assertEquals(PhaseArrayControllerBlockEntity.FireMode.SWARM, client.mode());
        assertEquals(620_000, menu.shotCost());
        // The power, enemy and player buttons each toggle one setting. The array ends disabled,
        // ignoring enemy mobs and targeting players, and the synced client menu shows the same.
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, PhaseArrayMenu.BUTTON_POWER);
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, PhaseArrayMenu.BUTTON_TARGET_ENEMIES);
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, PhaseArrayMenu.BUTTON_TARGET_PLAYERS);
        assertFalse(client.enabled());
        assertFalse(client.targetsEnemyMobs());
        assertTrue(client.targetsPlayers());
        // Button id 9 matches no button and is refused.
        assertFalse(menu.clickMenuButton(player, 9));

        // A disabled array does not fire even with a target and energy.
        array.getFeStorage().receiveEnergy(4_000_000, false);
        spawn(level, EntityType.ZOMBIE, 10.0D, 64.0D, 0.0D, 20.0F);
        // Enemy targeting is turned back on directly so the zombie qualifies, while the array
        // stays switched off.
        array.toggleTargetGroup(PhaseArrayControllerBlockEntity.TARGET_ENEMY_MOBS);
        Game.tick(player, 80);
        assertTrue(rounds(level).isEmpty());
        // Figures above 32,767 reach the client whole.
        assertEquals(128_000_000, client.capacity());
        // The client's energy must match the server menu's, which still holds the 4,000,000 FE
        // because no shot was fired.
        assertEquals(menu.energy(), client.energy());
        assertTrue(client.energy() > 32_767);
        assertEquals(620_000, client.shotCost());

        // Removing the controller invalidates the open menu at once, and the next tick closes it,
        // back to the player's inventory menu.
        level.setBlock(K, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(menu.stillValid(player));
        Game.tick(player, 1);
        assertSame(player.inventoryMenu, player.containerMenu);
        // A formed part with no controller around lets the click pass.
        level.setBlock(PART, NeoTechEndgame.PHASE_ARRAY_FORMED_PART.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.PASS, use(player, PART));
    }

    @Test
    void wrenchClaimsTheArrayAndOnlyTheOwnerOrThePasswordOpensIt() {
        ServerPlayer owner = Game.player();
        Level level = owner.level();
        PhaseArrayControllerBlockEntity array = build(level, Orientation.UP, null);
        Game.tick(owner, 1);
        ItemStack wrench = new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get());
        owner.setItemInHand(InteractionHand.MAIN_HAND, wrench);

        // A wrench without a password tag, used on a formed cell, refuses to claim and says why,
        // yet the click is still consumed.
        assertEquals(InteractionResult.CONSUME, use(owner, new BlockPos(1, 64, 0)));
        assertEquals("message.neotechendgame.phase_array.claim_needs_password", lastMessageKey(owner));
        assertFalse(array.hasOwner());
        // The password is read from the wrench stack's PhaseArrayPassword tag.
        wrench.getOrCreateTag().putString("PhaseArrayPassword", "vault");
        assertEquals(InteractionResult.CONSUME, use(owner, new BlockPos(1, 64, 0)));
        assertEquals("message.neotechendgame.phase_array.claimed", lastMessageKey(owner));
        assertTrue(array.isOwner(owner));
        // The saved data keeps the password only as a value under AccessPasswordHash.
        // getUpdateTag, the data sent to clients, leaves that key out.
        CompoundTag saved = new CompoundTag();
        array.saveAdditional(saved);
        assertEquals("e6f4edae3133b2604c24bb9081b9f8678a0f712c6c34ecf224ea8aa27fab475a", saved.getString("AccessPasswordHash"));
        assertFalse(array.getUpdateTag().contains("AccessPasswordHash"));
        // Once owned, the wrench passes and the block opens the array for its owner.
        assertEquals(InteractionResult.CONSUME, use(owner, new BlockPos(1, 64, 0)));
        assertInstanceOf(PhaseArrayMenu.class, owner.containerMenu);

        // A second player joins the same level. Clicking a part without the password gets the
        // locked message and no menu.
        ServerPlayer other = Start.join(owner.getServer(), (ServerLevel) level, "Other");
        assertEquals(InteractionResult.CONSUME, use(other, PART));
        assertEquals("message.neotechendgame.phase_array.locked", lastMessageKey(other));
        assertSame(other.inventoryMenu, other.containerMenu);
        // A wrench whose hover name is the password padded with spaces opens the controller, so
        // surrounding spaces do not count in the match.
        other.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get()).setHoverName(Component.literal("  vault  ")));
        assertEquals(InteractionResult.CONSUME, use(other, K));
        assertInstanceOf(PhaseArrayMenu.class, other.containerMenu);
        other.closeContainer();

        // With players targeted, the nearer owner is spared and the other player is shot.
        array.toggleTargetGroup(PhaseArrayControllerBlockEntity.TARGET_PLAYERS);
        // 4,000,000 FE covers the default 180,000-per-shot cost many times. The other player is
        // moved 100 blocks along z before the 60 ticks.
        array.getFeStorage().receiveEnergy(4_000_000, false);
        other.setPos(0.0D, 64.0D, 100.0D);
        Game.tick(owner, 60);
        assertEquals(20.0F, owner.getHealth());
        assertTrue(other.isDeadOrDying());
    }

    @Test
    void wrenchConfigScreenWritesTheStackThroughThePayload() {
        ServerPlayer player = Game.player();
        ItemStack wrench = new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
        // Sneaking while using the wrench in the air opens its configuration menu instead of
        // acting on a block.
        player.setShiftKeyDown(true);
        useItem(player);
        assertInstanceOf(PhaseArrayWrenchConfigMenu.class, player.containerMenu);

        Screen screen = Minecraft.getInstance().screen;
        // Typed characters go into the password field. Leading and trailing spaces are dropped
        // when the stack is written, as the expected "vault" shows.
        for (char typed : "  vault  ".toCharArray()) {
            screen.charTyped(typed, 0);
        }
        press(screen, "tooltip.neotechendgame.phase_array_wrench.pattern.down");
        press(screen, "tooltip.neotechendgame.phase_array_wrench.preview.star_incubator");
        // Escape closes the screen and sends the payload that writes the stack. The tag then holds
        // exactly these three keys.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(player.inventoryMenu, player.containerMenu);
        CompoundTag expected = new CompoundTag();
        expected.putString("PhaseArrayPassword", "vault");
        expected.putString("PhaseArrayPattern", "down");
        expected.putString("PreviewPattern", "star_incubator");
        assertEquals(expected, wrench.getTag());
        List<Component> tooltip = new ArrayList<>();
        wrench.getItem().appendHoverText(wrench, player.level(), tooltip, TooltipFlag.NORMAL);
        // The tooltip has six lines. The fourth only says that a password is set, and no line
        // reveals the password itself.
        assertEquals(6, tooltip.size());
        assertEquals("tooltip.neotechendgame.phase_array_wrench.password.set", ((TranslatableContents) tooltip.get(3).getContents()).getKey());
        assertTrue(tooltip.stream().noneMatch(line -> line.getString().contains("vault")));

        // A payload for the other hand is dropped; a stack swapped in closes the menu.
        useItem(player);
        // A payload naming the off hand, while the wrench is in the main hand, leaves the tag
        // unchanged.
        PacketDistributor.SERVER.noArg().send(new PhaseArrayWrenchConfigPayload(
                InteractionHand.OFF_HAND, "", Orientation.UP, PhaseArrayWrenchItem.PatternKind.PHASE_ARRAY));
        assertEquals(expected, wrench.getTag());
        screen = Minecraft.getInstance().screen;
        // Five backspaces clear "vault". With an empty password, the up pattern and the phase
        // array preview, closing writes no tag at all, so these values count as defaults.
        for (int i = 0; i < 5; i++) {
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        press(screen, "tooltip.neotechendgame.phase_array_wrench.pattern.up");
        press(screen, "tooltip.neotechendgame.phase_array_wrench.preview.phase_array");
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(wrench.getTag());
        useItem(player);
        // The copy has the same contents, yet the menu still closes within a tick. So the menu is
        // tied to the stack it opened on, not to equal data.
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench.copy());
        Game.tick(player, 1);
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    private static void press(Screen screen, String key) {
        // Picks the first child whose label ends with the translated text and throws if none
        // matches. The click lands one pixel inside the widget's top-left corner.
        String label = Component.translatable(key).getString();
        AbstractWidget button = screen.children().stream()
                .filter(widget -> widget.getMessage().getString().endsWith(label)).findFirst().orElseThrow();
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    @Test
    void wrenchFormsAStarIncubatorOnlyWhenTheShellIsComplete() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        BlockPos controller = new BlockPos(0, 64, 0);
        // The star incubator controller is placed first, then every shell cell facing north except
        // the first glass cell. The CONTROLLER requirement is skipped because that block is
        // already there.
        level.setBlock(controller, NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos glass = null;
        for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
            BlockPos at = requirement.at(controller, Direction.NORTH);
            if (glass == null && requirement.part() == StarIncubatorStructure.Part.GLASS) {
                glass = at;
            } else if (requirement.part() != StarIncubatorStructure.Part.CONTROLLER) {
                level.setBlock(at, requirement.part().restoreState(), Block.UPDATE_ALL);
            }
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get()));
        BlockPos shell = StarIncubatorStructure.requirements().get(0).at(controller, Direction.NORTH);
        // With one glass cell missing, the wrench on the shell passes and sends the unformed
        // message with arguments 146 and 121, compared as resolved text.
        assertEquals(InteractionResult.PASS, use(player, shell));
        Component unformed = player.messages.get(player.messages.size() - 1).message();
        assertEquals(Component.translatable("message.neotechendgame.star_incubator.unformed", 146, 121).getString(), unformed.getString());

        // Filling that cell with nuclear hardened glass lets the same click form the structure,
        // turning 268 cells into the formed part.
        level.setBlock(glass, NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.CONSUME, use(player, shell));
        assertEquals("message.neotechendgame.star_incubator.formed", lastMessageKey(player));
        assertTrue(((StarIncubatorControllerBlockEntity) level.getBlockEntity(controller)).isFormed());
        long parts = StarIncubatorStructure.requirements().stream()
                .filter(r -> level.getBlockState(r.at(controller, Direction.NORTH)).is(NeoTechEndgame.STAR_INCUBATOR_FORMED_PART.get()))
                .count();
        assertEquals(268, parts);
    }

    @Test
    void itemTargetingMenuTogglesTheHeldStack() {
        ServerPlayer player = Game.player();
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack swarm = new ItemStack(NeoTechEndgame.PRISMATIC_SWARM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, swarm);
        // Using the prismatic swarm opens the item targeting menu, with enemy mobs targeted by
        // default.
        useItem(player);
        ItemTargetingMenu client = assertInstanceOf(ItemTargetingMenu.class, player.clientMenu);
        assertTrue(client.targetsEnemyMobs());
        // Toggling enemies off stores TargetMask as an explicit 0 rather than removing it.
        // Toggling players on then gives 4, the bit players use.
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, ItemTargetingMenu.BUTTON_TARGET_ENEMIES);
        assertEquals(0, swarm.getTag().getInt("TargetMask"));
        assertTrue(swarm.getTag().contains("TargetMask"));
        minecraft.gameMode.handleInventoryButtonClick(client.containerId, ItemTargetingMenu.BUTTON_TARGET_PLAYERS);
        assertEquals(4, swarm.getTag().getInt("TargetMask"));
        assertTrue(client.targetsPlayers());
        // The swarm's menu refuses the visuals button.
        assertFalse(player.containerMenu.clickMenuButton(player, ItemTargetingMenu.BUTTON_VISUALS));

        ItemStack leggings = new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, leggings);
        // The leggings start with visuals on. Turning them off stores an explicit false under
        // ForcefieldVisualEnabled, and friendly mobs become targeted.
        useItem(player);
        ItemTargetingMenu forcefield = assertInstanceOf(ItemTargetingMenu.class, player.clientMenu);
        assertTrue(forcefield.visualsEnabled());
        minecraft.gameMode.handleInventoryButtonClick(forcefield.containerId, ItemTargetingMenu.BUTTON_VISUALS);
        minecraft.gameMode.handleInventoryButtonClick(forcefield.containerId, ItemTargetingMenu.BUTTON_TARGET_FRIENDLY);
        assertFalse(leggings.getTag().getBoolean("ForcefieldVisualEnabled"));
        assertTrue(leggings.getTag().contains("ForcefieldVisualEnabled"));
        assertFalse(forcefield.visualsEnabled());
        assertTrue(forcefield.targetsFriendlyMobs());
    }
}
