package com.jalbevio.neotechendgame;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import loader.Start;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Assertions;
import top.theillusivec4.curios.api.CuriosApi;

// Test setup: the mod booted once through the start, and a fresh server with one joined player for each test.
final class Game {
    private Game() {
    }

    static Start.Booted boot() {
        try {
            return Start.boot(Files.createTempDirectory("nte-config"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static ServerPlayer player() {
        boot();
        MinecraftServer server = new MinecraftServer();
        return Start.join(server, server.overworld(), "Player");
    }

    // The player puts the stack into a free curio slot, as in Curios' screen.
    static void wear(ServerPlayer player, ItemStack stack) {
        Assertions.assertTrue(CuriosApi.getCuriosInventory(player).orElseThrow().putInFreeSlot(stack));
    }

    static void tick(ServerPlayer player, int ticks) {
        Start.tick(player.getServer(), ticks);
    }
}
