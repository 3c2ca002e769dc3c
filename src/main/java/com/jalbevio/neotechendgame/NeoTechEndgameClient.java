/*
 * Client-side mod bus subscriber that connects the mod's content to its renderers, screens, model
 * layers and overlays. During client setup it registers entity and block entity renderers, the
 * translucent render layer for the hardened glass, and a screen factory for each menu type. It
 * also supplies the inner and outer layer definitions for the quantum armor model, and adds the
 * join splash and nuke flash overlays above all other GUI layers. It is bound to Dist.CLIENT, so
 * none of it loads on a dedicated server.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiOverlaysEvent;

@Mod.EventBusSubscriber(modid = "neotechendgame", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NeoTechEndgameClient {
    private NeoTechEndgameClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup runs off the main thread, so these registry calls are queued with
        // enqueueWork to run safely on the main client thread.
        event.enqueueWork(() -> {
            // Each registry holder is read with get() here, which requires the entries to be
            // registered before client setup runs.
            EntityRenderers.register(NeoTechEndgame.PHASE_RAILGUN_BOLT.get(), PhaseRailgunBoltRenderer::new);
            EntityRenderers.register(NeoTechEndgame.PHASE_ARRAY_ROUND.get(), PhaseArrayRoundRenderer::new);
            EntityRenderers.register(NeoTechEndgame.PRISMATIC_SHARD.get(), PrismaticShardRenderer::new);
            EntityRenderers.register(NeoTechEndgame.PRIMED_MI_EXPLOSIVE.get(), PrimedMiExplosiveRenderer::new);
            EntityRenderers.register(NeoTechEndgame.NEUTRON_STAR_ORB.get(), NeutronStarOrbRenderer::new);
            EntityRenderers.register(NeoTechEndgame.MICRO_BLACK_HOLE.get(), MicroBlackHoleRenderer::new);
            EntityRenderers.register(NeoTechEndgame.ENTROPIC_DECAY_GRENADE_ENTITY.get(), EntropicDecayGrenadeRenderer::new);
            BlockEntityRenderers.register(NeoTechEndgame.PHASE_ARRAY_CONTROLLER_ENTITY.get(), PhaseArrayControllerRenderer::new);
            BlockEntityRenderers.register(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER_ENTITY.get(), StarIncubatorControllerRenderer::new);
            // The translucent layer lets this glass render with transparency instead of as an
            // opaque block.
            ItemBlockRenderTypes.setRenderLayer(NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get(), RenderType.translucent());
            // Each factory builds its screen from the menu, player inventory and title that the
            // client receives when the server opens that menu.
            MenuScreens.register(NeoTechEndgame.PHASE_ARRAY_MENU.get(), (menu, inventory, title) -> new PhaseArrayScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.ITEM_TARGETING_MENU.get(), (menu, inventory, title) -> new ItemTargetingScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.REMOTE_ENERGIZER_MENU.get(), (menu, inventory, title) -> new RemoteEnergizerScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.PORTABLE_ITEM_VOIDER_MENU.get(), (menu, inventory, title) -> new PortableItemVoiderScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.POCKET_REPLICATOR_MENU.get(), (menu, inventory, title) -> new PocketReplicatorScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.PHASE_ARRAY_WRENCH_CONFIG_MENU.get(), (menu, inventory, title) -> new PhaseArrayWrenchConfigScreen(menu, inventory, title));
            MenuScreens.register(NeoTechEndgame.QUANTUM_MANIFOLD_MENU.get(), (menu, inventory, title) -> new QuantumManifoldScreen(menu, inventory, title));
        });
    }

    @SubscribeEvent
    public static void registerArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Bakes the outer and inner armor meshes from their factory methods under the layer keys
        // that the armor model uses.
        event.registerLayerDefinition(ParadoxQuantumArmorModel.OUTER_LAYER, ParadoxQuantumArmorModel::createOuterLayer);
        event.registerLayerDefinition(ParadoxQuantumArmorModel.INNER_LAYER, ParadoxQuantumArmorModel::createInnerLayer);
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Both overlays draw above every other GUI layer, and each is identified by its resource
        // location in the mod namespace.
        event.registerAboveAll(new ResourceLocation("neotechendgame", "join_splash"), JoinSplashClient::render);
        event.registerAboveAll(new ResourceLocation("neotechendgame", "nuke_flash"), NukeFlashClient::render);
    }
}
