/*
 * Follows the vein spawn rarity setting through its lifecycle on a dedicated server. Reading it
 * before the mod loads fails. Loading writes a commented default file and reads 5 from it. Each
 * later write to the file, followed by a reload of the mod's single config, either takes the new
 * in-range value or restores the default and rewrites the file.
 */
package com.belvinia.caveblasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvinia.caveblasters.config.CaveBlastersConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The COMMON config, loaded on a dedicated server. */
class ConfigTest {
    @Test
    void veinSpawnRarityIsReadFromTheConfigFileAndKeptInRange(@TempDir Path configFolder) throws Exception {
        // Before loading, the getter throws and the block holder is still empty, so nothing can
        // read a value left over from elsewhere.
        assertThrows(IllegalStateException.class, CaveBlastersConfig::getVeinSpawnRarity);
        assertThrows(NullPointerException.class, CaveBlasters.EXPLOSIVE_STONE::get);

        ModContainer container = ModLoader.load(Dist.DEDICATED_SERVER, configFolder).get(CaveBlasters.MODID);
        // The file name is the mod id plus the common config type, inside the temporary folder
        // passed to the loader.
        Path file = configFolder.resolve("caveblasters-common.toml");
        assertEquals(5, CaveBlastersConfig.getVeinSpawnRarity());
        String written = Files.readString(file);
        assertTrue(written.contains("#Higher = rarer.") && written.contains("vein_spawn_rarity = 5"), written);
        // A dedicated server registers no config screen extension, which shows no client-only
        // class was built.
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isEmpty(), "a server builds no client class");

        // The container holds the common config first; the same ModConfig is reloaded after each
        // rewrite of the file.
        ModConfig config = container.getConfigs().getFirst();
        // 12 is accepted as written.
        Files.writeString(file, "vein_spawn_rarity = 12\n");
        config.load(configFolder);
        assertEquals(12, CaveBlastersConfig.getVeinSpawnRarity());
        // 13 is out of range, so the value falls back to 5 and the file is rewritten with the
        // default.
        Files.writeString(file, "vein_spawn_rarity = 13\n");
        config.load(configFolder);
        assertEquals(5, CaveBlastersConfig.getVeinSpawnRarity());
        assertTrue(Files.readString(file).contains("vein_spawn_rarity = 5"));
        // 1 is also rejected, so 12 is accepted here while both 1 and 13 reset to 5.
        Files.writeString(file, "vein_spawn_rarity = 1\n");
        config.load(configFolder);
        assertEquals(5, CaveBlastersConfig.getVeinSpawnRarity());
    }
}
