package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.PLAYER.with(player).send(payload);
    }

    private static GuiGraphics hud(int width, int height) {
        GuiGraphics graphics = new GuiGraphics(width, height);
        Minecraft.getInstance().gui.render(graphics, 0.0F);
        return graphics;
    }

    // One AFTER_PARTICLES frame seen from the camera; returns the draws of the given mode.
    private static List<BufferBuilder.RenderedBuffer> frame(Vec3 camera, VertexFormat.Mode mode) {
        Camera view = new Camera();
        view.setup(camera, 0.0F, 0.0F);
        BufferUploader.draws().clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), view, 0.0F));
        return BufferUploader.draws().stream().filter(draw -> draw.mode() == mode).toList();
    }

    // A frame with no world loaded drops every fireball and cloud, as after leaving a world.
    private static void leaveWorldFrame() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        minecraft.level = null;
        frame(Vec3.ZERO, VertexFormat.Mode.TRIANGLES);
        minecraft.level = level;
    }

    @Test
    void nukeFlashCoversTheHudAndFadesOut() {
        ServerPlayer player = Game.player();
        Game.tick(player, 220);
        send(player, new NukeFlashPayload(1.0F, 100));
        List<GuiGraphics.Fill> fills = hud(320, 240).fills();
        assertEquals(List.of(new GuiGraphics.Fill(0, 0, 320, 240, 0xF5FFFFF6), new GuiGraphics.Fill(0, 0, 320, 240, 0x69FFE150)), fills);

        // A weaker, shorter flash 70 ticks in keeps intensity and duration, restarting 60 ticks
        // from the end: life 0.6 of 100.
        Game.tick(player, 70);
        send(player, new NukeFlashPayload(0.5F, 60));
        assertEquals((int) (Math.pow(0.6 / 0.82, 1.6) * 245), hud(320, 240).fills().get(0).color() >>> 24);
        Game.tick(player, 60);
        assertTrue(hud(320, 240).fills().isEmpty());

        // Zero duration is raised to 20 ticks.
        send(player, new NukeFlashPayload(0.5F, 0));
        assertEquals(0x7A, hud(320, 240).fills().get(0).color() >>> 24);
        Game.tick(player, 20);
        assertTrue(hud(320, 240).fills().isEmpty());
    }

    @Test
    void nukeSunDrawsClampedFireballLobesUntilItExpiresOrFades() {
        ServerPlayer player = Game.player();
        leaveWorldFrame();
        send(player, new NukeSunPayload(0, 64, 0, 10, 100.0F));
        List<BufferBuilder.RenderedBuffer> lobes = frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN);
        assertEquals(4, lobes.size());
        assertTrue(lobes.stream().allMatch(lobe -> lobe.vertexCount() == 30));
        // Radius clamped to 48: outer halo half-width (2.5 + 48 * 0.14) * 1.16.
        BufferBuilder.Vertex centre = lobes.get(0).vertices().get(0);
        BufferBuilder.Vertex rim = lobes.get(0).vertices().get(1);
        assertEquals(9.22 * 1.16, new Vec3(rim.x() - centre.x(), rim.y() - centre.y(), rim.z() - centre.z()).length(), 0.01);
        assertEquals(61 << 24 | 0xFFFFEA, lobes.get(3).vertices().get(0).color());

        // Duration 10 is raised to 60 ticks.
        Game.tick(player, 60);
        assertFalse(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
        Game.tick(player, 1);
        assertTrue(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());

        // A crater fade near the spawn point at age 100 (raised to 840 ticks) ends it after age 1140.
        send(player, new NukeSunPayload(0, 64, 0, 2400, 48.0F));
        Game.tick(player, 100);
        send(player, new NukeSunFadePayload(0, 70, 0, 10));
        Game.tick(player, 1040);
        assertFalse(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
        Game.tick(player, 1);
        assertTrue(frame(new Vec3(0, 64, 100), VertexFormat.Mode.TRIANGLE_FAN).isEmpty());
    }

    @Test
    void mushroomCloudGrowsSuppressesVanillaCloudsNearbyAndExpires() {
        ServerPlayer player = Game.player();
        leaveWorldFrame();
        LevelRenderer levelRenderer = new LevelRenderer();
        send(player, new NukeCloudPayload(0, 64, 0, 100, 10.0F, 10.0F));
        List<BufferBuilder.RenderedBuffer> batch = frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES);
        assertEquals(1, batch.size());
        assertEquals(0, batch.get(0).vertexCount());

        Game.tick(player, 600);
        int vertices = frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES).get(0).vertexCount();
        assertTrue(vertices > 0 && vertices % 24 == 0);
        levelRenderer.renderClouds(new PoseStack(), new Matrix4f(), 0.0F, 620, 100, 0);
        assertEquals(0, levelRenderer.cloudPasses());
        levelRenderer.renderClouds(new PoseStack(), new Matrix4f(), 0.0F, 621, 100, 0);
        assertEquals(1, levelRenderer.cloudPasses());

        // Duration 100 is raised to 1200 ticks.
        Game.tick(player, 600);
        levelRenderer.renderClouds(new PoseStack(), new Matrix4f(), 0.0F, 600, 100, 0);
        assertEquals(1, levelRenderer.cloudPasses());
        Game.tick(player, 1);
        levelRenderer.renderClouds(new PoseStack(), new Matrix4f(), 0.0F, 600, 100, 0);
        assertEquals(2, levelRenderer.cloudPasses());
        assertTrue(frame(new Vec3(0, 200, 400), VertexFormat.Mode.TRIANGLES).isEmpty());
    }

    @Test
    void joinSplashFadesInHoldsAndEndsAfterAJoin() {
        ServerPlayer player = Game.player();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        minecraft.level = null;
        NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.level = level;
        ResourceLocation splash = new ResourceLocation("neotechendgame", "textures/gui/drippy_monkey_tech_loading.png");

        Game.tick(player, 1);
        List<GuiGraphics.Blit> blits = hud(1000, 1000).blits().stream().filter(blit -> blit.texture().equals(splash)).toList();
        assertEquals(1, blits.size());
        GuiGraphics.Blit blit = blits.get(0);
        assertEquals(List.of(-389, 0, 1778, 1000), List.of(blit.x(), blit.y(), blit.width(), blit.height()));
        assertEquals(0.028F, blit.shaderColor()[3], 0.001F);

        Game.tick(player, 39);
        assertEquals(1.0F, hud(1000, 1000).blits().stream().filter(b -> b.texture().equals(splash)).findFirst().orElseThrow().shaderColor()[3]);
        Game.tick(player, 130);
        assertTrue(hud(1000, 1000).blits().stream().noneMatch(b -> b.texture().equals(splash)));
    }

    @Test
    void primedExplosiveAndGrenadeRenderThroughTheirRegisteredRenderers() {
        ServerPlayer player = Game.player();
        Map<EntityType<?>, EntityRenderer<?>> renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        PrimedMiExplosiveEntity primed = new PrimedMiExplosiveEntity(player.level(), 0.5, 64, 0.5,
                BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "nuke")).defaultBlockState(), 1);
        EntropicDecayGrenadeEntity grenade = new EntropicDecayGrenadeEntity(NeoTechEndgame.ENTROPIC_DECAY_GRENADE_ENTITY.get(), player.level());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        BufferUploader.draws().clear();

        ((PrimedMiExplosiveRenderer) renderers.get(primed.getType())).render(primed, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        buffers.endBatch();
        ((EntropicDecayGrenadeRenderer) renderers.get(grenade.getType())).render(grenade, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        buffers.endBatch();
        List<BufferBuilder.RenderedBuffer> draws = BufferUploader.draws();
        assertEquals(List.of(24, 4), draws.stream().map(BufferBuilder.RenderedBuffer::vertexCount).toList());
        // Two ticks of fuse left: the block has swelled to 1 + 0.8^4 * 0.3 around its centre.
        double minX = draws.get(0).vertices().stream().mapToDouble(BufferBuilder.Vertex::x).min().orElseThrow();
        assertEquals(-0.5 * (1 + Math.pow(0.8, 4) * 0.3), minX, 1e-4);
    }

    @Test
    void paradoxArmourUsesTheInnerModelForLeggingsAndTheOuterOneElsewhere() {
        ServerPlayer player = Game.player();
        IClientItemExtensions[] extensions = new IClientItemExtensions[1];
        NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get().initializeClient(extension -> extensions[0] = extension);
        ItemStack stack = new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get());

        HumanoidModel<?> inner = extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.LEGS, null);
        HumanoidModel<?> outer = extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.HEAD, null);
        assertSame(inner, extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.LEGS, null));
        assertSame(outer, extensions[0].getHumanoidArmorModel(player, stack, EquipmentSlot.FEET, null));
        assertNotSame(inner, outer);
        assertFalse(inner.head.hasChild("paradox_helmet_shell"));
        assertTrue(outer.head.hasChild("paradox_helmet_shell"));
        List<?> legCubes = inner.leftLeg.getChild("paradox_left_leg_rig").cubes();
        assertEquals(14, legCubes.size());
        assertEquals(15, outer.leftLeg.getChild("paradox_left_leg_rig").cubes().size());
    }
}
