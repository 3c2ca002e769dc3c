// Stand-in for NeoForge's DeferredHolder: a handle to a registry entry that exists once its RegisterEvent ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry entry not present yet: " + id);
        }
        return value;
    }

    boolean isBound() {
        return value != null;
    }

    void bind(T value) {
        this.value = value;
    }
}
