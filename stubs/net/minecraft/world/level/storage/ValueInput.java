// Stand-in for the game's ValueInput: reads a block entity's values back; a missing key is empty.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

public record ValueInput(JsonObject data) {
    public Optional<String> getString(String key) {
        return Optional.ofNullable(data.get(key)).map(JsonElement::getAsString);
    }

    public Optional<Long> getLong(String key) {
        return Optional.ofNullable(data.get(key)).map(JsonElement::getAsLong);
    }
}
