// Stand-in for the loader (FML): reads META-INF/neoforge.mods.toml, builds each mod's @Mod classes for the
// side that runs, registers its @EventBusSubscriber classes on the game bus, fires registration, loads the
// configs, fills the creative tabs and, on the client, has the particle providers registered.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES = List.of(Registries.BLOCK, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.FEATURE, Registries.PARTICLE_TYPE, Registries.SOUND_EVENT);

    private ModLoader() {
    }

    /** Loads every mod of the mods file for this side, with its configs in configFolder; once a game. */
    public static Map<String, ModContainer> load(Dist dist, Path configFolder) throws Exception {
        Path modsFile = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI());
        Path root = modsFile.getParent().getParent();
        Config toml;
        try (Reader reader = Files.newBufferedReader(modsFile)) {
            toml = new TomlParser().parse(reader);
        }
        List<Class<?>> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(path -> root.relativize(path).toString()).filter(name -> name.endsWith(".class")).sorted()
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).<Class<?>>map(ModLoader::find).toList();
        }
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        for (Config mod : toml.<List<Config>>get("mods")) {
            String modId = mod.get("modId");
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            mods.put(modId, container);
            for (Class<?> type : classes) {
                Mod entry = type.getAnnotation(Mod.class);
                if (entry != null && entry.value().equals(modId) && List.of(entry.dist()).contains(dist)) {
                    construct(type, container, dist);
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) {
                    // Every subscriber goes on the game bus, with no way to pick the mod bus,
                    // which NeoForge allows.
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        }
        for (ResourceKey<? extends Registry<?>> registry : REGISTRIES) {
            mods.values().forEach(container -> container.getEventBus().post(new RegisterEvent(registry)));
        }
        for (ModContainer container : mods.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.load(configFolder);
            }
        }
        CreativeModeTabs.TABS.forEach((key, tab) -> mods.values().forEach(
                container -> container.getEventBus().post(new BuildCreativeModeTabContentsEvent(key, tab))));
        if (dist == Dist.CLIENT) {
            mods.values().forEach(container -> container.getEventBus().post(
                    new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine)));
        }
        return mods;
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name, false, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a mod class, handing its constructor the mod bus, the container and the side it asks for. */
    private static void construct(Class<?> type, ModContainer container, Dist dist) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        // Any parameter that is not IEventBus or ModContainer gets the Dist. The first public
        // constructor is used whatever its signature, while FML rejects parameter types it cannot
        // supply.
        Object[] arguments = Stream.of(constructor.getParameterTypes()).map(parameter -> parameter == IEventBus.class
                ? container.getEventBus() : parameter == ModContainer.class ? container : dist).toArray();
        constructor.newInstance(arguments);
    }
}
