// Stand-in for Minecraft's TagKey: a named tag that also holds its members, as no data pack fills it here.
package net.minecraft.tags;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<T> members = Collections.synchronizedSet(new HashSet<>());

    TagKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    // Puts entries into the tag, as a data pack would (a test may add its own blocks).
    @SafeVarargs
    public final TagKey<T> add(T... entries) {
        Collections.addAll(members, entries);
        return this;
    }

    public boolean contains(T entry) {
        return members.contains(entry);
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
