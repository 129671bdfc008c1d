// Stand-in for the game's TagKey. A tag's members are read from data/<ns>/tags/<registry>/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** A tag written "#namespace:path". */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return json -> {
            String value = json.getAsString();
            if (!value.startsWith("#")) {
                throw new IllegalArgumentException("Not a tag id: " + value);
            }
            return create(registry, Identifier.parse(value.substring(1)));
        };
    }

    public boolean contains(Identifier id) {
        // Each value is read as a plain id, unlike the game's tag loader, which also resolves #tag
        // references and {id, required} entries and merges packs.
        return MEMBERS.computeIfAbsent(this, tag -> ResourceManager.readJson("data/" + location.namespace() + "/tags/"
                        + registry.location().getPath() + "/" + location.getPath() + ".json")
                .getAsJsonObject().getAsJsonArray("values").asList().stream()
                .map(JsonElement::getAsString).map(Identifier::parse).collect(Collectors.toSet()))
                .contains(id);
    }
}
