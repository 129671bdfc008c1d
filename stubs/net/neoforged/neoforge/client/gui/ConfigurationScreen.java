// Stand-in for the loader's ConfigurationScreen: one entry, by translation key, for each value of the mod's configs.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final List<String> entries;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.entries = container.getConfigs().stream()
                .flatMap(config -> config.spec().getValues().stream())
                .map(ModConfigSpec.IntValue::getTranslationKey)
                .toList();
    }

    public List<String> getEntries() {
        return entries;
    }
}
