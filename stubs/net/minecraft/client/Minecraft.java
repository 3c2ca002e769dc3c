// Stand-in for Minecraft's client: the local player, level, screen, font, game mode and renderers of one client.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.gui.overlay.ExtendedGui;

public class Minecraft {
    // The GUI-scaled window size a screen is laid out in (854x480 at GUI scale 2).
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public HitResult hitResult;
    // The integrated server in the same process, if any; the game mode and closing screens act on its menus.
    public MinecraftServer singleplayerServer;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ExtendedGui gui = new ExtendedGui();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    // The server-side twin of the local player (same UUID), or the local player itself when no
    // integrated server holds one.
    public Player serverSidePlayer() {
        if (player == null || singleplayerServer == null) {
            return player;
        }
        Player twin = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        return twin == null ? player : twin;
    }
}
