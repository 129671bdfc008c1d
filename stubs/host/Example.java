// The example: plays the host (the game with its loader) for the mod, as the client, and prints what happens.
package host;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeSet;

import com.belvinia.caveblasters.config.CaveBlastersConfig;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path configFolder = Path.of(args.length > 0 ? args[0] : "run/config");
        Map<String, ModContainer> mods = ModLoader.load(Dist.CLIENT, configFolder);
        System.out.println("Loaded mods " + mods.keySet() + " as the client, configs in " + configFolder);
        printIds(Registries.BLOCK);
        printIds(Registries.ITEM);
        printIds(Registries.BLOCK_ENTITY_TYPE);
        printIds(Registries.FEATURE);
        printIds(Registries.PARTICLE_TYPE);
        printIds(Registries.SOUND_EVENT);
        CreativeModeTabs.TABS.forEach((key, tab) -> System.out.println("  tab " + key.location() + ": "
                + tab.getDisplayItems().stream().map(stack -> Registry.byKey(Registries.ITEM).getKey(stack.getItem()).toString()).toList()));
        System.out.println("  vein_spawn_rarity = " + CaveBlastersConfig.getVeinSpawnRarity());
    }

    private static <T> void printIds(ResourceKey<? extends Registry<T>> key) {
        System.out.println("  " + key.location() + ": " + new TreeSet<>(Registry.byKey(key).keySet().stream()
                .filter(id -> id.namespace().equals("caveblasters")).map(Identifier::toString).toList()));
    }
}
