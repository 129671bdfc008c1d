// Stand-in for the game's registries: one id <-> value table per registry key.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new ConcurrentHashMap<>();
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, k -> new Registry<>());
    }

    /**
     * Nothing is ever frozen here, so values can be registered at any time; the game's registries
     * reject registration once frozen.
     */
    public synchronized void register(Identifier id, T value) {
        if (byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byValue.put(value, id);
    }

    public synchronized T getValue(Identifier id) {
        return byId.get(id);
    }

    public synchronized Identifier getKey(T value) {
        return byValue.get(value);
    }

    public synchronized Set<Identifier> keySet() {
        return Set.copyOf(byId.keySet());
    }
}
