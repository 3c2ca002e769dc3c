/*
 * Opens the mod's screens through the real use paths, then checks the server-side menu or item
 * state and the client frame that follows. use() puts a charged copy of an item in the main hand
 * and uses it. bind() sneak-uses the held item on a block. energizer() places a partly filled
 * Actually Additions energizer at a fixed spot. click() presses a widget on the open screen,
 * advances one tick and returns the recorded draw calls of the last frame, which drew() then
 * searches for exact strings. A screen must already be open before click() is called, since it
 * reads Minecraft's current screen.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import de.ellpeck.actuallyadditions.mod.tile.TileEntityEnergizer;
import de.ellpeck.actuallyadditions.mod.util.AssetUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

// Each screen opened by its item or block as a player would, one button clicked, then one frame read back.
class ScreensJobsTest {
    /**
     * A shared energizer spot, away from the origin, where the manifold test places a casing.
     */
    private static final BlockPos ENERGIZER = new BlockPos(20, 64, 0);

    /**
     * The stack is charged with 1,000,000 stored energy before use. The returned stack is the one
     * in hand, so settings a screen writes to it can be read back through it.
     */
    private static ItemStack use(ServerPlayer p, Item item) {
        ItemStack stack = new ItemStack(item);
        EndgameEnergy.setStored(stack, 1_000_000);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
        return stack;
    }

    /**
     * Sneaking turns the use into binding to the block. The flag is cleared afterwards so later
     * plain uses open screens again.
     */
    private static void bind(ServerPlayer p, BlockPos pos) {
        p.setShiftKeyDown(true);
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        p.setShiftKeyDown(false);
    }

    /**
     * 45,000 FE in storage gives the bar heights that the remote energizer test expects.
     */
    private static TileEntityEnergizer energizer(Level level) {
        level.setBlock(ENERGIZER, BuiltInRegistries.BLOCK.get(new ResourceLocation("actuallyadditions", "energizer")).defaultBlockState(), Block.UPDATE_ALL);
        TileEntityEnergizer energizer = (TileEntityEnergizer) level.getBlockEntity(ENERGIZER);
        energizer.storage.receiveEnergy(45_000, false);
        return energizer;
    }

    // Clicks the open screen's button at that index, then a tick passes; returns what its frame's GUI drew.
    private static GuiGraphics click(ServerPlayer p, int button) {
        // Children are taken by index, so a test's button number depends on the order the screen
        // adds its widgets. The press lands one pixel inside the widget's top-left corner, so it
        // falls within the widget's bounds.
        AbstractWidget widget = Minecraft.getInstance().screen.children().get(button);
        Minecraft.getInstance().screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
        // A tick has to pass so the click is handled and a new frame is recorded before it is
        // read.
        Game.tick(p, 1);
        return Minecraft.getInstance().gameRenderer.lastFrame().gui();
    }

    /**
     * Only an exact match counts, so a cut label has to be passed in its cut form.
     */
    private static boolean drew(GuiGraphics gui, String text) {
        return gui.texts().stream().anyMatch(drawn -> drawn.text().equals(text));
    }

    @Test
    void phaseArrayScreenOpensFromTheControllerAndGoesOffline() {
        ServerPlayer p = Game.player();
        Level level = p.level();
        BlockPos k = new BlockPos(0, 64, 0);
        // Every structure requirement is placed with orientation UP before the controller exists,
        // so the controller finds a complete array.
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            level.setBlock(requirement.at(k, PhaseArrayStructure.Orientation.UP), requirement.part().restoreState(), Block.UPDATE_ALL);
        }
        level.setBlock(k, NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        // Eight pushes of 4,000,000 store 32,000,000 FE, a quarter of 128,000,000.
        for (int i = 0; i < 8; i++) {
            ((PhaseArrayControllerBlockEntity) level.getBlockEntity(k)).getFeStorage().receiveEnergy(4_000_000, false);
        }
        // One tick lets the controller check its structure before the screen is opened.
        Game.tick(p, 1);
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(k), Direction.UP, k, false));
        assertInstanceOf(PhaseArrayScreen.class, Minecraft.getInstance().screen);

        // The second widget is the on/off toggle; afterwards the menu reports the array as
        // disabled.
        GuiGraphics gui = click(p, 1);
        assertFalse(((PhaseArrayMenu) p.containerMenu).enabled());
        assertTrue(drew(gui, "Phase Array Controller") && drew(gui, "Offline") && drew(gui, "Formed"));
        // A quarter of 128,000,000 fills 45 of the bar's 178 px.
        assertTrue(gui.fills().stream().anyMatch(fill -> fill.color() == 0xFF28DFF5 && fill.x2() - fill.x1() == 45), gui.fills().toString());
    }

    @Test
    void itemTargetingScreenTogglesPlayersOnTheSwarm() {
        ServerPlayer p = Game.player();
        ItemStack swarm = use(p, NeoTechEndgame.PRISMATIC_SWARM.get());
        assertInstanceOf(ItemTargetingScreen.class, Minecraft.getInstance().screen);

        GuiGraphics gui = click(p, 1);
        // The mask is read from the same stack that was held, proving the click reached the item's
        // tag.
        assertEquals(5, swarm.getTag().getInt("TargetMask"));
        assertTrue(drew(gui, "[x] Players"), gui.texts().toString());
    }

    @Test
    void remoteEnergizerScreenFillsItsBarInTheGameTimeColour() {
        ServerPlayer p = Game.player();
        energizer(p.level());
        // The first use comes before any binding; the screen is only checked after the bind and
        // the second use.
        ItemStack tether = use(p, NeoTechEndgame.QUANTUM_TETHER.get());
        bind(p, ENERGIZER);
        p.gameMode.useItem(p, p.level(), tether, InteractionHand.MAIN_HAND);
        assertInstanceOf(RemoteEnergizerScreen.class, Minecraft.getInstance().screen);

        Game.tick(p, 1);
        List<GuiGraphics.Blit> blits = Minecraft.getInstance().gameRenderer.lastFrame().gui().blits();
        // The last blit of the frame is taken to be the energy bar.
        GuiGraphics.Blit bar = blits.get(blits.size() - 1);
        // 45,000 of 50,000 fills 74 of 83 px.
        assertEquals(74, bar.height());
        // The expected tint is the Actually Additions wheel colour for the game time modulo 256,
        // scaled from 0–255 to shader range, with alpha 1.
        float[] wheel = AssetUtil.getWheelColor(p.level().getGameTime() % 256L);
        assertArrayEquals(new float[] {wheel[0] / 255.0F, wheel[1] / 255.0F, wheel[2] / 255.0F, 1.0F}, bar.shaderColor());
    }

    @Test
    void voiderScreenSwitchesVoidAllOn() {
        ServerPlayer p = Game.player();
        ItemStack voider = use(p, NeoTechEndgame.PORTABLE_ITEM_VOIDER.get());
        assertInstanceOf(PortableItemVoiderScreen.class, Minecraft.getInstance().screen);

        // The first widget is the void-all toggle, and the item's flag is read back from the held
        // stack.
        GuiGraphics gui = click(p, 0);
        assertTrue(PortableItemVoiderItem.isVoidAllEnabled(voider));
        assertTrue(drew(gui, "[x] Void all") && drew(gui, "Portable Item Voider"), gui.texts().toString());
    }

    @Test
    void manifoldScreenListsItsBindingsAndOpensTheChosenOne() {
        ServerPlayer p = Game.player();
        energizer(p.level());
        // A casing at the origin, at height 64, serves as the manifold's first binding, beside the
        // energizer.
        p.level().setBlock(BlockPos.ZERO.above(64), NeoTechEndgame.STAR_INCUBATOR_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack manifold = use(p, NeoTechEndgame.QUANTUM_MANIFOLD_TETHER.get());
        bind(p, BlockPos.ZERO.above(64));
        bind(p, ENERGIZER);
        p.gameMode.useItem(p, p.level(), manifold, InteractionHand.MAIN_HAND);
        Game.tick(p, 1);
        // Entry labels are cut to the button's 70 px.
        assertTrue(drew(Minecraft.getInstance().gameRenderer.lastFrame().gui(), "Star Incuba"));

        // The third child opens the chosen binding; the assertions show it leads to the
        // energizer's remote menu and screen.
        click(p, 2);
        assertInstanceOf(RemoteEnergizerMenu.class, p.containerMenu);
        assertInstanceOf(RemoteEnergizerScreen.class, Minecraft.getInstance().screen);
    }
}
