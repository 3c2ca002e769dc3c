// Stand-in for NeoForge's PlayPayloadContext: where a received payload runs, and the player it came from (server side).
package net.neoforged.neoforge.network.handling;

import java.util.Optional;
import java.util.concurrent.Executor;

import net.minecraft.world.entity.player.Player;

// The loopback runs work at once on the calling thread, which plays the main thread.
public record PlayPayloadContext(Executor workHandler, Optional<Player> player) {
}
