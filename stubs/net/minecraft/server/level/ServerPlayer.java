// Stand-in for Minecraft's ServerPlayer: game mode, recorded chat and action-bar messages, menus opened with their opening data and screen.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final List<SentMessage> messages = new ArrayList<>();
    // The menu the client side builds from the opening data of the last openMenu.
    @Nullable
    public AbstractContainerMenu clientMenu;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // Creative and spectator set the abilities the way the game does.
    public void setGameMode(GameType gameMode) {
        this.gameType = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().mayfly = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        getAbilities().flying = gameMode == GameType.SPECTATOR || getAbilities().mayfly && getAbilities().flying;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        containerMenu.broadcastChanges();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(new SentMessage(message, actionBar));
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    // Opens the server menu, writes the opening data and builds the client menu from it through the menu type.
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        // The client builds its menu over its own player's inventory, which the game keeps in step with this one:
        // the local player's when it is this player's client, else a client inventory of its own.
        Player local = Minecraft.getInstance().player;
        Inventory clientInventory = local != null && local != this && local.getUUID().equals(getUUID())
                ? local.getInventory() : new Inventory(this);
        for (int slot = 0; slot < clientInventory.getContainerSize(); slot++) {
            clientInventory.setItem(slot, getInventory().getItem(slot).copy());
        }
        clientInventory.selected = getInventory().selected;
        AbstractContainerMenu client = menu.getType().create(containerCounter, clientInventory, buffer);
        clientMenu = client;
        containerMenu = menu;
        // This player's client, when it is the local one, shows the screen registered for the menu type, as on
        // the open-screen packet, before the contents follow.
        if (local != null && local != this && local.getUUID().equals(getUUID())) {
            MenuScreens.open(client, provider.getDisplayName());
        }
        // What the game's sync packets do: changed slots and data slots reach the client menu. NeoForge from
        // 20.4.155 sends a data slot's full int between a NeoForge server and client, so values arrive whole.
        menu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu changed, int slot, ItemStack stack) {
                if (slot < client.slots.size()) {
                    client.getSlot(slot).set(stack);
                }
            }

            @Override
            public void dataChanged(AbstractContainerMenu changed, int index, int value) {
                client.setData(index, value);
            }
        });
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
        // As the close packet does: the local client's screen over this player's menu closes.
        Minecraft minecraft = Minecraft.getInstance();
        if (clientMenu != null && minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() == clientMenu) {
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            minecraft.setScreen(null);
        }
    }

    public record SentMessage(Component message, boolean actionBar) {
    }
}
