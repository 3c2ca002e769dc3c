/*
 * Boots the game once and checks the mod's registrations: how many ids in its own namespace land
 * in each built-in registry, its payload channels, the anchor command and the capability
 * registration count. It then stores a core count in the player's persistent data and ticks the
 * server to check that max health is rebuilt from it.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import loader.Start;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlerEvent;
import org.junit.jupiter.api.Test;

class BootTest {
    /**
     * Only ids in the mod's namespace are counted, so vanilla or other mods' entries in the same
     * registry leave the totals unchanged.
     */
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(NeoTechEndgame.MOD_ID)).count();
    }

    @Test
    void bootRegistersEverythingAndTicksThePlayerListeners() {
        Start.Booted boot = Game.boot();
        assertEquals(14, ours(BuiltInRegistries.BLOCK));
        assertEquals(58, ours(BuiltInRegistries.ITEM));
        assertEquals(7, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(1, ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(3, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(7, ours(BuiltInRegistries.MENU));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(7, RegisterPayloadHandlerEvent.channelIds().stream()
                .filter(id -> id.getNamespace().equals(NeoTechEndgame.MOD_ID)).count());
        assertTrue(boot.dispatcher().getRoot().getChildren().stream().anyMatch(node -> node.getName().equals("anchor")));
        assertEquals(3 + 3 * 24, boot.capabilities().registrations());

        // The Stellar Vitality Core's player-tick listener rebuilds max health from the stored count every 40 ticks.
        ServerPlayer player = boot.player();
        player.getPersistentData().putInt("NeoTechStellarVitalityCores", 2);
        // Exactly 40 ticks, so the server reaches one rebuild of max health.
        Start.tick(boot.server(), 40);
        // 24.0 is the vanilla base of 20 plus 4 for the two stored cores.
        assertEquals(24.0F, player.getMaxHealth());
    }
}
