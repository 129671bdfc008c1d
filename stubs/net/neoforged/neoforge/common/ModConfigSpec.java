// Stand-in for the loader's ModConfigSpec: ranged int values, read from TOML through NightConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    public List<IntValue> getValues() {
        return values;
    }

    /**
     * Reads the file, writing it with its comments when absent; a value that is missing or out of
     * range goes back to its default and the file is written again.
     */
    public void load(Path file) throws IOException {
        boolean exists = Files.exists(file);
        CommentedConfig config;
        if (exists) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            }
        } else {
            config = CommentedConfig.inMemory();
        }
        boolean corrected = !exists;
        for (IntValue value : values) {
            // Any number in range is kept and then truncated by intValue, so 7.9 reads as 7,
            // unlike the game's int values, which reset a non-integer entry to its default.
            if (!(config.get(value.path) instanceof Number number) || number.longValue() < value.min || number.longValue() > value.max) {
                config.set(value.path, value.defaultValue);
                corrected = true;
            }
            config.setComment(value.path, value.comment);
            value.value = config.<Number>get(value.path).intValue();
        }
        if (corrected) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(config, writer);
            }
        }
    }

    public static final class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment = "";
        private String translation;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max, comment + "\nRange: " + min + " ~ " + max, translation);
            values.add(value);
            comment = "";
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static final class IntValue {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private final String comment;
        private final String translation;
        private Integer value;

        private IntValue(String path, int defaultValue, int min, int max, String comment, String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
            this.translation = translation;
        }

        public String getTranslationKey() {
            return translation;
        }

        public Integer get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            }
            return value;
        }
    }
}
