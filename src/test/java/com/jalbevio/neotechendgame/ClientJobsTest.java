/*
 * Client render tests that drive a booted game: payloads are sent to the local player's client,
 * frames are rendered through the game renderer, and the record of the last frame (GUI fills and
 * blits, vertex draws, and draws keyed by the object that made them) is checked. The helpers share
 * the single Minecraft instance; frame and clouds also move the local player, so each frame call
 * sets the camera for the next. The tests cover the nuke flash, sun and mushroom cloud timers, the
 * join splash, the renderers of the mod's entities and formed multiblocks, the wrench preview and
 * the armour models.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;

import loader.Start;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.Direction;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // The PLAYER target sends only to this player's connection, which is the local client
        // whose frames are inspected.
        PacketDistributor.PLAYER.with(player).send(payload);
    }

    // The GUI of one client frame as the game draws it (427 x 240).
    private static GuiGraphics hud() {
        // Partial tick 0 renders on a whole tick, so the fades checked below fall on exact tick
        // values.
        Minecraft.getInstance().gameRenderer.render(0.0F);
        return Minecraft.getInstance().gameRenderer.lastFrame().gui();
    }

    // One client frame as the game draws it, the local player's eyes at the camera; returns its draws of the given mode.
    private static List<BufferBuilder.RenderedBuffer> frame(Vec3 camera, VertexFormat.Mode mode) {
        LocalPlayer local = Minecraft.getInstance().player;
        // Eye height is subtracted so that the eyes, where the camera sits, end up at the
        // requested point.
        local.setPos(camera.x, camera.y - local.getEyeHeight(), camera.z);
        Minecraft.getInstance().gameRenderer.render(0.0F);
        return Minecraft.getInstance().gameRenderer.lastFrame().draws().stream().filter(draw -> draw.mode() == mode).toList();
    }

    // Whether a frame with the camera there draws the vanilla clouds.
    private static boolean clouds(Vec3 camera) {
        // Compares the cloud pass counter before and after a single frame; any increase means
        // vanilla clouds were drawn, and the frame's own draws are discarded.
        int before = Minecraft.getInstance().levelRenderer.cloudPasses();
        frame(camera, VertexFormat.Mode.TRIANGLES);
        return Minecraft.getInstance().levelRenderer.cloudPasses() > before;
    }

    // The local player leaves the game, a tick passes and it joins again; returns the new player.
    private static ServerPlayer leaveAndReturn(ServerPlayer left) {
        // The tick between leaving and joining lets the removal be processed first. Callers must
        // use the returned player, because the joined player is a new object.
        left.getServer().getPlayerList().remove(left);
        Game.tick(left, 1);
        return Start.join(left.getServer(), (ServerLevel) left.level(), "Player");
    }

    @Test
    void nukeFlashCoversTheHudAndFadesOut() {
        ServerPlayer player = Game.player();
        Game.tick(player, 220);
        send(player, new NukeFlashPayload(1.0F, 100));
        List<GuiGraphics.Fill> fills = hud().fills();
        // Two full-screen fills at the 427 x 240 GUI size; the first's alpha 0xF5 (245) is the
        // peak that the fade below scales.
        assertEquals(List.of(new GuiGraphics.Fill(0, 0, 427, 240, 0xF5FFFFF6), new GuiGraphics.Fill(0, 0, 427, 240, 0x69FFE150)), fills);

        // A weaker, shorter flash 70 ticks in keeps intensity and duration, restarting 60 ticks
        // from the end: life 0.6 of 100.
        Game.tick(player, 70);
        send(player, new NukeFlashPayload(0.5F, 60));
        // Worked: 0.6 / 0.82 ≈ 0.732, raised to 1.6 gives ≈ 0.607, and times 245 truncates to 148.
        // The unsigned shift reads the alpha byte without sign extension.
        assertEquals((int) (Math.pow(0.6 / 0.82, 1.6) * 245), hud().fills().get(0).color() >>> 24);
        Game.tick(player, 60);
        // The 60 ticks use up what is left of the restarted flash.
        assertTrue(hud().fills().isEmpty());

        // Zero duration is raised to 20 ticks.
        send(player, new NukeFlashPayload(0.5F, 0));
        // 0x7A is 122, which matches 0.5 × 245 truncated.
        assertEquals(0x7A, hud().fills().get(0).color() >>> 24);
        Game.tick(player, 20);
        assertTrue(hud().fills().isEmpty());
    }

    @Test
    void nukeSunDrawsClampedFireballLobesUntilItExpiresOrFades() {
        // A fireball begun before leaving the game is not drawn after the return.
        ServerPlayer left = Game.player();
        // A long 2400-tick fireball, sent only to the player who is about to leave.
        send(left, new NukeSunPayload(0, 64, 0, 2400, 48.0F));
        ServerPlayer player = leaveAndReturn(left);
        send(player, new NukeSunPayload(0, 64, 0, 10, 100.0F));
        // From 100 blocks along z, the fireball is four triangle fans of 30 vertices each, and fan
        // 0 is the outer halo.
        List<BufferBuilder.RenderedBuffer> lobes = frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN);
        assertEquals(4, lobes.size());
        assertTrue(lobes.stream().allMatch(lobe -> lobe.vertexCount() == 30));
        // Radius clamped to 48: outer halo half-width (2.5 + 48 * 0.14) * 1.16.
        BufferBuilder.Vertex centre = lobes.get(0).vertices().get(0);
        BufferBuilder.Vertex rim = lobes.get(0).vertices().get(1);
        // Worked: 2.5 + 48 × 0.14 = 9.22, and × 1.16 ≈ 10.70 from the fan centre to its first rim
        // vertex.
        assertEquals(9.22 * 1.16, new Vec3(rim.x() - centre.x(), rim.y() - centre.y(), rim.z() - centre.z()).length(), 0.01);
        // The centre vertex of the last fan carries alpha 61 over RGB FFFFEA.
        assertEquals(61 << 24 | 0xFFFFEA, lobes.get(3).vertices().get(0).color());

        // Duration 10 is raised to 60 ticks.
        Game.tick(player, 60);
        assertFalse(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
        // After 60 ticks it is still drawn and one tick later it is gone, so the raised duration
        // counts ages 0 through 60.
        Game.tick(player, 1);
        assertTrue(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());

        // A crater fade near the spawn point at age 100 (raised to 840 ticks) ends it after age 1140.
        send(player, new NukeSunPayload(0, 64, 0, 2400, 48.0F));
        Game.tick(player, 100);
        send(player, new NukeSunFadePayload(0, 70, 0, 10));
        // The 100 and 1040 ticks add up to age 1140, the last age at which the fans still appear,
        // and one more tick clears them.
        Game.tick(player, 1040);
        assertFalse(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
        Game.tick(player, 1);
        assertTrue(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
    }

    @Test
    void mushroomCloudGrowsSuppressesVanillaCloudsNearbyAndExpires() {
        // A cloud begun before leaving the game, lasting longer, is not drawn after the return.
        ServerPlayer left = Game.player();
        send(left, new NukeCloudPayload(0, 64, 0, 2400, 10.0F, 10.0F));
        ServerPlayer player = leaveAndReturn(left);
        // The 2400-tick cloud from before the leave would still be running; only this 100-tick one
        // may be drawn.
        send(player, new NukeCloudPayload(0, 64, 0, 100, 10.0F, 10.0F));
        List<BufferBuilder.RenderedBuffer> batch = frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES);
        assertEquals(1, batch.size());
        // At age 0 the cloud still has its one triangle batch, but the batch has no vertices yet.
        assertEquals(0, batch.get(0).vertexCount());

        Game.tick(player, 600);
        int vertices = frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES).get(0).vertexCount();
        // After 600 ticks the geometry has grown and comes in whole multiples of 24 vertices.
        assertTrue(vertices > 0 && vertices % 24 == 0);
        assertFalse(clouds(new Vec3(620, 100, 0)));
        // At age 600 vanilla clouds are suppressed up to x 620 and drawn again from x 621.
        assertTrue(clouds(new Vec3(621, 100, 0)));

        // Duration 100 is raised to 1200 ticks.
        Game.tick(player, 600);
        assertFalse(clouds(new Vec3(600, 100, 0)));
        Game.tick(player, 1);
        // The cloud lasts through tick 1200 (600 + 600). At 1201 vanilla clouds return at x 600
        // and the mushroom batch is gone.
        assertTrue(clouds(new Vec3(600, 100, 0)));
        assertTrue(frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES).isEmpty());
    }

    @Test
    void joinSplashFadesInHoldsAndEndsAfterAJoin() {
        // Leaving the world and joining again plays the splash again.
        ServerPlayer player = leaveAndReturn(Game.player());
        ResourceLocation splash = new ResourceLocation("neotechendgame", "textures/gui/drippy_monkey_tech_loading.png");

        Game.tick(player, 1);
        // Only blits of the splash texture are kept, so other HUD blits don't affect the count.
        List<GuiGraphics.Blit> blits = hud().blits().stream().filter(blit -> blit.texture().equals(splash)).toList();
        assertEquals(1, blits.size());
        GuiGraphics.Blit blit = blits.get(0);
        // Covering 427 x 240: scale 427 / 1920, 1080 high rounds up to 241, and (240 - 241) / 2 is 0.
        assertEquals(List.of(0, 0, 427, 241), List.of(blit.x(), blit.y(), blit.width(), blit.height()));
        // One tick after the join the splash is almost transparent.
        assertEquals(0.028F, blit.shaderColor()[3], 0.001F);

        Game.tick(player, 39);
        // After 40 ticks in total it is fully opaque, and after 170 it is no longer drawn.
        assertEquals(1.0F, hud().blits().stream().filter(b -> b.texture().equals(splash)).findFirst().orElseThrow().shaderColor()[3]);
        Game.tick(player, 130);
        assertTrue(hud().blits().stream().noneMatch(b -> b.texture().equals(splash)));
    }

    /**
     * Every entity gets z 6, so the x argument alone spaces them out, and the returned entity is
     * the key used to look up its draws.
     */
    private static <T extends Entity> T spawn(T entity, double x, double y, Vec3 motion) {
        entity.setPos(x, y, 6.0D);
        entity.setDeltaMovement(motion);
        entity.level().addFreshEntity(entity);
        return entity;
    }

    private static List<Integer> vertexCounts(List<BufferBuilder.RenderedBuffer> draws) {
        return draws.stream().map(BufferBuilder.RenderedBuffer::vertexCount).toList();
    }

    private static DoubleSummaryStatistics values(List<BufferBuilder.RenderedBuffer> draws, ToDoubleFunction<BufferBuilder.Vertex> axis) {
        // Flattens the vertices of all given draws into one set of statistics for a single axis.
        return draws.stream().flatMap(draw -> draw.vertices().stream()).mapToDouble(axis).summaryStatistics();
    }

    private static double extent(List<BufferBuilder.RenderedBuffer> draws, ToDoubleFunction<BufferBuilder.Vertex> axis) {
        DoubleSummaryStatistics values = values(draws, axis);
        return values.getMax() - values.getMin();
    }

    private static ToDoubleFunction<BufferBuilder.Vertex> along(Entity entity) {
        // Projects each vertex onto the unit motion direction, so the extent along it measures
        // length along the flight path.
        Vec3 motion = entity.getDeltaMovement().normalize();
        return vertex -> vertex.x() * motion.x + vertex.y() * motion.y + vertex.z() * motion.z;
    }

    private static void place(Level level, BlockPos pos, BlockState state) {
        // UPDATE_ALL makes the change reach neighbours and clients, which the client-side render
        // checks need.
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Test
    void theFrameDrawsTheModsEntitiesAndFormedMultiblocksThroughTheirRenderers() {
        ServerPlayer player = Game.player();
        player.setPos(0, 64, 0);
        Level level = player.level();
        // The upward array is built at (0, 64, -20) and the downward one at (10, 90, -20). Each
        // controller is placed after its parts.
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            place(level, requirement.at(new BlockPos(0, 64, -20), PhaseArrayStructure.Orientation.UP), requirement.part().restoreState());
        }
        place(level, new BlockPos(0, 64, -20), NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState());
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            place(level, requirement.at(new BlockPos(10, 90, -20), PhaseArrayStructure.Orientation.DOWN), requirement.part().restoreState());
        }
        place(level, new BlockPos(10, 90, -20), NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState());
        for (StarIncubatorStructure.Requirement requirement : StarIncubatorStructure.requirements()) {
            place(level, requirement.at(new BlockPos(0, 64, 30), Direction.NORTH), requirement.part().restoreState());
        }
        // Gives the black hole that falls at x 6, z 6 a block directly below it.
        place(level, new BlockPos(6, 64, 6), Blocks.DIRT.defaultBlockState());
        PhaseRailgunBoltEntity bolt = spawn(new PhaseRailgunBoltEntity(NeoTechEndgame.PHASE_RAILGUN_BOLT.get(), level), -6, 68, new Vec3(0.1, 0, 0));
        PhaseArrayRoundEntity round = spawn(new PhaseArrayRoundEntity(NeoTechEndgame.PHASE_ARRAY_ROUND.get(), level), -4, 68, new Vec3(0, 0, 0.1));
        PrismaticShardEntity shard = spawn(new PrismaticShardEntity(NeoTechEndgame.PRISMATIC_SHARD.get(), level), -2, 68, Vec3.ZERO);
        NeutronStarOrbEntity orb = spawn(new NeutronStarOrbEntity(NeoTechEndgame.NEUTRON_STAR_ORB.get(), level), 0, 68, Vec3.ZERO);
        MicroBlackHoleEntity flying = spawn(new MicroBlackHoleEntity(NeoTechEndgame.MICRO_BLACK_HOLE.get(), level), 2, 68, new Vec3(0.01, 0, 0));
        MicroBlackHoleEntity anchored = spawn(new MicroBlackHoleEntity(NeoTechEndgame.MICRO_BLACK_HOLE.get(), level), 6, 65.5, new Vec3(0, -1, 0));
        // The last argument is the fuse: 3 here, so after the one tick below two ticks are left
        // for the swell check.
        PrimedMiExplosiveEntity primed = spawn(new PrimedMiExplosiveEntity(level, 0, 0, 0,
                BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "nuke")).defaultBlockState(), 3), 8, 68, Vec3.ZERO);
        EntropicDecayGrenadeEntity grenade = spawn(new EntropicDecayGrenadeEntity(NeoTechEndgame.ENTROPIC_DECAY_GRENADE_ENTITY.get(), level), 10, 68, Vec3.ZERO);
        Game.tick(player, 1);
        // The client's copies of the block entities are drawn: the incubator's only once the server formed it.
        ClientLevel client = Minecraft.getInstance().level;
        // Before forming, the incubator's client block entity is a key whose list of draws is
        // empty.
        assertEquals(List.of(), Minecraft.getInstance().gameRenderer.lastFrame().drawnBy().get(client.getBlockEntity(new BlockPos(0, 64, 30))));

        ((StarIncubatorControllerBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 30))).tryForm((ServerLevel) level, player);
        Game.tick(player, 1);
        Map<Object, List<BufferBuilder.RenderedBuffer>> drawn = Minecraft.getInstance().gameRenderer.lastFrame().drawnBy();
        // Eleven keys: the eight spawned entities plus the two array controllers and the incubator
        // controller.
        assertEquals(11, drawn.size());
        assertFalse(drawn.get(client.getBlockEntity(new BlockPos(0, 64, 30))).isEmpty());
        // The array built downwards is its upward twin mirrored about the controller's centre (y 64.5 and 90.5); only
        // the turret keeps its world pitch (-3.5 degrees), so its far end differs by that tilt.
        double camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().y;
        DoubleSummaryStatistics up = values(drawn.get(client.getBlockEntity(new BlockPos(0, 64, -20))), BufferBuilder.Vertex::y);
        DoubleSummaryStatistics down = values(drawn.get(client.getBlockEntity(new BlockPos(10, 90, -20))), BufferBuilder.Vertex::y);
        // Vertex y is camera-relative, so the camera y is added back. Worked: an upward vertex at
        // world y w mirrors to 90.5 - (w - 64.5), so the upward minimum maps to the downward
        // maximum.
        assertEquals(90.5 - (up.getMin() + camera - 64.5), down.getMax() + camera, 1e-4);
        // This end has the looser tolerance because the turret keeps its world pitch instead of
        // being mirrored.
        assertEquals(90.5 - (up.getMax() + camera - 64.5), down.getMin() + camera, 0.05);
        // Bolt and round lie along their motion (the black hole pulls them): the bolt's core is 1.8 long, the round's rod 1.46.
        assertEquals(1.8, extent(drawn.get(bolt), along(bolt)), 1e-4);
        assertEquals(1.46, extent(drawn.get(round), along(round)), 1e-4);
        // The shard is a key with no draws of its own.
        assertEquals(List.of(), drawn.get(shard));
        // The orb's quad pulses with its age: diagonal (0.88 + sin(2 * 0.65) * 0.09) * sqrt 2.
        BufferBuilder.Vertex corner = drawn.get(orb).get(0).vertices().get(0);
        BufferBuilder.Vertex opposite = drawn.get(orb).get(0).vertices().get(2);
        // Vertices 0 and 2 are opposite corners. Worked: sin 1.3 ≈ 0.964, × 0.09 ≈ 0.087, + 0.88 ≈
        // 0.967, × √2 ≈ 1.367.
        assertEquals((0.88 + Math.sin(1.3) * 0.09) * Math.sqrt(2), new Vec3(corner.x() - opposite.x(), corner.y() - opposite.y(), corner.z() - opposite.z()).length(), 1e-4);
        // Flying, the black hole is one item; anchored, seven void discs and five rings of 75 items.
        assertEquals(List.of(4), vertexCounts(drawn.get(flying)));
        // Anchored: seven batches of 42 vertices and then one of 300.
        assertEquals(List.of(42, 42, 42, 42, 42, 42, 42, 300), vertexCounts(drawn.get(anchored)));
        // Two ticks of fuse left: the block has swelled to 1 + 0.8^4 * 0.3.
        assertEquals(1 + Math.pow(0.8, 4) * 0.3, extent(drawn.get(primed), BufferBuilder.Vertex::x), 1e-4);
        assertEquals(List.of(4), vertexCounts(drawn.get(grenade)));
    }

    @Test
    void wrenchPreviewOutlinesTheMissingCellsOfAPartlyBuiltArray() {
        ServerPlayer player = Game.player();
        player.setPos(0, 64, 0);
        List<PhaseArrayStructure.Requirement> requirements = PhaseArrayStructure.requirements();
        // The first five requirements are skipped, so exactly five cells are left missing.
        for (PhaseArrayStructure.Requirement requirement : requirements.subList(5, requirements.size())) {
            place(player.level(), requirement.at(new BlockPos(0, 64, 10), PhaseArrayStructure.Orientation.UP), requirement.part().restoreState());
        }
        place(player.level(), new BlockPos(0, 64, 10), NeoTechEndgame.PHASE_ARRAY_CONTROLLER.get().defaultBlockState());
        // The wrench in the main hand makes the next frame draw the preview.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoTechEndgame.PHASE_ARRAY_WRENCH.get()));
        Game.tick(player, 1);
        List<BufferBuilder.Vertex> lines = Minecraft.getInstance().gameRenderer.lastFrame().draws().stream()
                .filter(draw -> draw.mode() == VertexFormat.Mode.LINES).flatMap(draw -> draw.vertices().stream()).toList();
        // One box of 24 vertices per cell and the controller; the five missing cells in the missing colour.
        assertEquals(24 * (requirements.size() + 1), lines.size());
        assertEquals(5 * 24, lines.stream().filter(vertex -> vertex.color() == 0xFF28FF3D).count());
    }

    @Test
    void paradoxArmourUsesTheInnerModelForLeggingsAndTheOuterOneElsewhere() {
        ServerPlayer player = Game.player();
        IClientItemExtensions[] extensions = new IClientItemExtensions[1];
        // The extension reaches the test only through this consumer, so it is kept in a
        // one-element array.
        NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get().initializeClient(extension -> extensions[0] = extension);
        ItemStack stack = new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get());

        HumanoidModel<?> inner = extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.LEGS, null);
        HumanoidModel<?> outer = extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, null);
        // Repeated calls return the same model instance: leggings get the inner model, and head
        // and feet the outer one.
        assertSame(inner, extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.LEGS, null));
        assertSame(outer, extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.FEET, null));
        assertNotSame(inner, outer);
        assertFalse(inner.head.hasChild("paradox_helmet_shell"));
        assertTrue(outer.head.hasChild("paradox_helmet_shell"));
        List<?> legCubes = inner.leftLeg.getChild("paradox_left_leg_rig").cubes();
        // The inner leg rig has 14 cubes and the outer one 15, and only the outer head has the
        // helmet shell.
        assertEquals(14, legCubes.size());
        assertEquals(15, outer.leftLeg.getChild("paradox_left_leg_rig").cubes().size());
    }
}
