// Stand-in for the game's chunk decoration: biome modifier -> placed feature -> configured feature -> feature.
package net.minecraft.world.level.chunk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ChunkGenerator {
    private ChunkGenerator() {
    }

    /**
     * Runs every biome modifier that adds features to the overworld's biomes (the stand-in's one
     * biome, plains, is in #minecraft:is_overworld) on an overworld chunk. Returns how many features placed.
     */
    public static int applyBiomeDecoration(ServerLevel level, ChunkPos chunk) {
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        RandomSource random = RandomSource.create(level.getSeed() ^ chunk.x() * 341873128712L ^ chunk.z() * 132897987541L);
        int placed = 0;
        for (String namespace : ResourceManager.list("data")) {
            String folder = "data/" + namespace + "/neoforge/biome_modifier";
            for (String file : ResourceManager.list(folder)) {
                JsonObject modifier = ResourceManager.readJson(folder + "/" + file).getAsJsonObject();
                // Only overworld modifiers whose biomes field is exactly the is_overworld tag
                // string run here, unlike NeoForge, which also accepts a biome id or a list.
                if (level.dimension() != Level.OVERWORLD || !modifier.get("type").getAsString().equals("neoforge:add_features")
                        || !modifier.get("biomes").getAsString().equals("#minecraft:is_overworld")) {
                    continue;
                }
                for (JsonElement placedId : ids(modifier.get("features"))) {
                    placed += placeFeature(region, random, chunk, readJson("placed_feature", placedId.getAsString()));
                }
            }
        }
        return placed;
    }

    private static List<JsonElement> ids(JsonElement element) {
        return element.isJsonArray() ? element.getAsJsonArray().asList() : List.of(element);
    }

    private static JsonObject readJson(String kind, String id) {
        Identifier location = Identifier.parse(id);
        return ResourceManager.readJson("data/" + location.namespace() + "/worldgen/" + kind + "/" + location.getPath() + ".json").getAsJsonObject();
    }

    private static int placeFeature(WorldGenRegion region, RandomSource random, ChunkPos chunk, JsonObject placedFeature) {
        JsonObject configured = readJson("configured_feature", placedFeature.get("feature").getAsString());
        Feature<?> feature = Registry.byKey(Registries.FEATURE).getValue(Identifier.parse(configured.get("type").getAsString()));
        BlockPos origin = new BlockPos(chunk.x() << 4, 0, chunk.z() << 4);
        for (JsonElement placement : placedFeature.getAsJsonArray("placement")) {
            String type = placement.getAsJsonObject().get("type").getAsString();
            // Only minecraft:in_square is handled, and any other type throws, unlike the game,
            // which also applies count, height, biome and other placement modifiers.
            if (!type.equals("minecraft:in_square")) {
                throw new IllegalArgumentException("Placement type not in the stand-in: " + type);
            }
            origin = origin.offset(random.nextInt(16), 0, random.nextInt(16));
        }
        return feature.place(configured.get("config"), region, random, origin) ? 1 : 0;
    }
}
