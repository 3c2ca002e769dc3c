// Stand-in for Minecraft's PlayerList: the players online are the players in the server's levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            players.addAll(level.players());
        }
        return players;
    }

    // Logging out: NeoForge's event, then the player leaves its level and the game closes the menu it had open. When
    // it is this process's client's player, the client disconnects: no level, no player, no screen.
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level().removeEntity(player);
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.singleplayerServer == server && minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
            minecraft.setScreen(null);
            minecraft.level = null;
            minecraft.player = null;
        }
    }

    // Respawning: a new player entity for the same profile takes the old one's place, told through PlayerEvent.Clone.
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        ServerLevel level = (ServerLevel) player.level();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        level.removeEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
        level.addFreshEntity(respawned);
        return respawned;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : getPlayers()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
