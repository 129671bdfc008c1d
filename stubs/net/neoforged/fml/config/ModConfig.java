// Stand-in for the loader's ModConfig: a config spec kept in a TOML file of the config folder.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public void load(Path configFolder) throws IOException {
        spec.load(configFolder.resolve(fileName));
    }

    public enum Type {
        COMMON
    }
}
