// Stand-in for Minecraft's Registry: a two-way map between ids and values, kept in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    // Registering a second value under a taken id is refused, as in the game.
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.key.location());
        }
        // A value already held under another id is accepted, its reverse entry moving to the new
        // id, and null values pass; the game's registry throws on either.
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    // A bare name means the minecraft namespace.
    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, new ResourceLocation(id), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
