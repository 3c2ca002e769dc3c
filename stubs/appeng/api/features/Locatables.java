// Stand-in for AE2's Locatables: the registry where quantum bridges are found by level and frequency.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

import appeng.api.networking.security.IActionHost;

/**
 * Holds one map from level and id to object, so a second register under the same key replaces the
 * first, and get gives null for an unknown key.
 */
public final class Locatables {
    private static final Type<IActionHost> QUANTUM_NETWORK_BRIDGES = new Type<>();

    private Locatables() {
    }

    public static Type<IActionHost> quantumNetworkBridges() {
        return QUANTUM_NETWORK_BRIDGES;
    }

    public static final class Type<T> {
        private final Map<Key, T> objects = new HashMap<>();

        public void register(Level level, long id, T object) {
            objects.put(new Key(level, id), object);
        }

        public void unregister(Level level, long id) {
            objects.remove(new Key(level, id));
        }

        @Nullable
        public T get(Level level, long id) {
            return objects.get(new Key(level, id));
        }

        private record Key(Level level, long id) {
        }
    }
}
