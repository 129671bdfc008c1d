// Stand-in for the game's ValueOutput: writes a block entity's values into a JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

public record ValueOutput(JsonObject data) {
    public void putString(String key, String value) {
        data.addProperty(key, value);
    }

    public void putLong(String key, long value) {
        data.addProperty(key, value);
    }
}
