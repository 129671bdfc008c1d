// Stand-in for the codec library's Codec: decodes a value from JSON (Gson), failing on bad input.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    Codec<Integer> INT = JsonElement::getAsInt;

    A decode(JsonElement json);

    /** A required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return object -> {
            JsonElement value = object.get(name);
            if (value == null) {
                throw new IllegalArgumentException("No key " + name + " in " + object);
            }
            return decode(value);
        };
    }
}
