// Stand-in for AE2's IActionSource: who causes a grid action.
package appeng.api.networking.security;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IActionSource {
    Optional<Player> player();

    static IActionSource ofPlayer(Player player, @Nullable IActionHost host) {
        return () -> Optional.of(player);
    }
}
