// The project's start: plays the part of NeoForge's loader and of the game host on the stand-in, both sides in one process.
package loader;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.jalbevio.neotechendgame.NeoTechEndgame;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiOverlaysEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlerEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Start {
    private static final String[] STAND_IN_MODS = {
        "ftbquests", "curios", "modern_industrialization", "ae2", "mekanism", "actuallyadditions", "grandpower", "equivalentexchange"
    };

    /**
     * What the first boot builds, handed unchanged to every later caller; main reads the
     * dispatcher's root children and the capability registrations from it.
     */
    public record Booted(IEventBus modBus, MinecraftServer server, ServerPlayer player,
            CommandDispatcher<CommandSourceStack> dispatcher, RegisterCapabilitiesEvent capabilities,
            RegisterPayloadHandlerEvent payloads) {
    }

    /**
     * Null until the first boot completes; boot is synchronized, so concurrent callers get the
     * same instance.
     */
    private static Booted booted;

    private Start() {
    }

    // The loader's part, once per process: the registries are global, as in the game.
    public static synchronized Booted boot(Path configDir) {
        // A second call returns the first result and ignores its configDir.
        if (booted != null) {
            return booted;
        }
        // Set before the mod constructor and the subscriber scan, because the filter below
        // registers only subscribers whose annotation value lists this dist.
        FMLEnvironment.dist = Dist.CLIENT;
        // Each id is marked loaded before the mod's constructor runs, so any ModList check for
        // these ids finds them present.
        for (String mod : STAND_IN_MODS) {
            ModList.get().setLoaded(mod, true);
        }
        // Set before the mod is constructed, so anything the constructor does with the config
        // folder resolves to configDir.
        FMLPaths.CONFIGDIR.set(configDir);
        IEventBus modBus = BusBuilder.builder().build();
        // The constructor gets the bus before any mod-bus event is posted, so listeners it adds
        // there see every event below.
        new NeoTechEndgame(modBus);
        for (Class<?> subscriber : subscribers()) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // The annotation is never null here, since subscribers() keeps only annotated classes.
            if (List.of(annotation.value()).contains(FMLEnvironment.dist)) {
                (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            }
        }
        // One RegisterEvent per registry, posted in the iteration order of
        // BuiltInRegistries.REGISTRY.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        // The posted event object is kept so its registrations can be read after boot, as main
        // does.
        RegisterCapabilitiesEvent capabilities = modBus.post(new RegisterCapabilitiesEvent());
        RegisterPayloadHandlerEvent payloads = modBus.post(new RegisterPayloadHandlerEvent());
        // Setup events follow every RegisterEvent, so their listeners can look up what the mod
        // registered.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new RegisterGuiOverlaysEvent());

        // Server and commands come after all mod-bus events, and commands go to
        // NeoForge.EVENT_BUS, where game-bus subscribers were registered.
        MinecraftServer server = new MinecraftServer();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // The first player, named "Player", joins the server's overworld; Booted keeps this
        // server-side player.
        ServerPlayer player = join(server, server.overworld(), "Player");
        booted = new Booted(modBus, server, player, dispatcher, capabilities, payloads);
        return booted;
    }

    // A player logs in to the server, and this process's client joins the world as that player.
    public static ServerPlayer join(MinecraftServer server, ServerLevel level, String name) {
        // nameUUIDFromBytes is name-based, so the same name yields the same UUID on every run;
        // getBytes uses the platform charset.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        // The server-side player enters its level before the client mirrors it, so the level sync
        // below already contains the player.
        level.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        // Clears any open screen so the client starts in the world.
        minecraft.setScreen(null);
        // tick() compares this field with the server it runs, so only the last joined server gets
        // client syncs and frames.
        minecraft.singleplayerServer = server;
        minecraft.level = new ClientLevel(level.dimension(), 0L);
        minecraft.player = new LocalPlayer(minecraft.level, profile);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);
        // Level first, then player, the same order tick() uses.
        minecraft.level.sync(level);
        minecraft.player.sync(player);
        // Replaced on every join, so this supplier returns the most recently joined player.
        PacketDistributor.localClient = () -> player;
        // Posted last, so listeners find the client level, player and game mode already in place.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    // Server ticks, each followed by a client tick of this process's client and, when the client plays on this
    // server, what the server's packets bring it (level, player) and one frame.
    public static void tick(MinecraftServer server, int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            // False when the client has not joined this server or has no level or player; client
            // tick events are still posted, but nothing is synced or drawn.
            boolean playing = server == minecraft.singleplayerServer && minecraft.level != null && minecraft.player != null;
            // A dimension the server lacks also gives null and skips the sync and the frame.
            ServerLevel level = playing ? server.getLevel(minecraft.level.dimension()) : null;
            if (level != null) {
                minecraft.level.sync(level);
                minecraft.player.sync(minecraft.serverSidePlayer());
            }
            // START then END, exactly one pair per server tick.
            NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            if (level != null) {
                // Partial tick 0: the frame is drawn at the tick itself; with 20 ticks and a
                // joined client, 20 frames are drawn.
                minecraft.gameRenderer.render(0.0F);
            }
        }
    }

    // The classes of the mod carrying @Mod.EventBusSubscriber, found by scanning the mod's classes as the loader does.
    private static List<Class<?>> subscribers() {
        List<Class<?>> found = new ArrayList<>();
        try {
            // Class names are derived from paths relative to this root, the location the mod class
            // was loaded from.
            Path root = Path.of(NeoTechEndgame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    // For example root/com/jalbevio/neotechendgame/DescribedItem.class becomes
                    // com.jalbevio.neotechendgame.DescribedItem once separators turn into dots and
                    // the suffix is cut below.
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    // Loaded with initialize=false, so scanning runs no static initialisers;
                    // classes initialise later only when registered or used.
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Start.class.getClassLoader());
                    // Non-public classes are skipped even when annotated.
                    if (type.isAnnotationPresent(Mod.EventBusSubscriber.class) && Modifier.isPublic(type.getModifiers())) {
                        found.add(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            // Any scan failure aborts boot instead of booting with some subscribers missing.
            throw new IllegalStateException("Cannot scan the mod's classes", exception);
        }
        return found;
    }

    private static long count(Registry<?> registry) {
        // Counts only ids in the mod's namespace, so vanilla entries in the same registry are
        // excluded.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(NeoTechEndgame.MOD_ID)).count();
    }

    public static void main(String[] args) throws IOException {
        // With no argument each run gets a fresh temporary folder, so no earlier config is read.
        Path config = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("neotechendgame-config");
        Booted boot = boot(config);
        int ticks = 20;
        // Ticks run before the report, so game time and the last frame reflect these 20 ticks.
        tick(boot.server(), ticks);
        System.out.println("NeoTech Endgame started on the stand-in");
        System.out.println("  blocks:           " + count(BuiltInRegistries.BLOCK));
        System.out.println("  items:            " + count(BuiltInRegistries.ITEM));
        System.out.println("  entity types:     " + count(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("  mob effects:      " + count(BuiltInRegistries.MOB_EFFECT));
        System.out.println("  block entities:   " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("  menus:            " + count(BuiltInRegistries.MENU));
        System.out.println("  creative tabs:    " + count(BuiltInRegistries.CREATIVE_MODE_TAB));
        System.out.println("  payloads:         " + RegisterPayloadHandlerEvent.channelIds().stream()
                .filter(id -> id.getNamespace().equals(NeoTechEndgame.MOD_ID)).count());
        System.out.println("  commands:         " + boot.dispatcher().getRoot().getChildren().stream().map(node -> "/" + node.getName()).toList());
        System.out.println("  capabilities:     " + boot.capabilities().registrations());
        System.out.println("  ticks run:        " + ticks + " (game time " + boot.server().overworld().getGameTime() + ")");
        // The frame from the last tick's render, the one drawn while the booted player's client
        // plays on this server.
        GameRenderer.Frame frame = Minecraft.getInstance().gameRenderer.lastFrame();
        System.out.println("  client frames:    " + ticks + ", the last with " + frame.draws().size() + " draws, "
                + frame.drawnBy().size() + " entities and block entities drawn, " + frame.gui().blits().size() + " GUI blits and "
                + frame.gui().fills().size() + " GUI fills (" + Minecraft.getInstance().levelRenderer.cloudPasses() + " cloud passes in all)");
        System.out.println("  config folder:    " + FMLPaths.CONFIGDIR.get());
        // Stopped after the report, which reads the server's game time first.
        boot.server().stopServer();
    }
}
