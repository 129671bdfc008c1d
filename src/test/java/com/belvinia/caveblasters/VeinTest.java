/*
 * Runs world-generation decoration over chunks x 1 to 2 and z 1 to 2 and collects the explosive
 * blocks it placed. Rarity 2 is written to the config file before the mod loads. One test checks
 * the vein's material and its two openings. Another checks that no vein appears without two
 * separate caves, or when rarity is raised to 12. The last checks the decoded feature
 * configuration: length clamping, host-based block choice and a required field.
 */
package com.belvinia.caveblasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvinia.caveblasters.worldgen.ExplosiveStoneVeinConfiguration;
import com.google.gson.JsonObject;

import host.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Veins laid by world generation from the shipped data, with vein_spawn_rarity 2. */
class VeinTest {
    private static final long SEED = 3L;
    private static Path configFolder;
    private static ModConfig config;

    @BeforeAll
    static void load() throws Exception {
        configFolder = Files.createTempDirectory("config");
        // Written before loading so the first read already sees 2.
        setRarity(2);
        config = ModLoader.load(Dist.DEDICATED_SERVER, configFolder).get(CaveBlasters.MODID).getConfigs().getFirst();
    }

    private static void setRarity(int rarity) throws Exception {
        Files.writeString(configFolder.resolve("caveblasters-common.toml"), "vein_spawn_rarity = " + rarity + "\n");
    }

    /**
     * Decorates all four chunks, then lists every explosive block in the level.
     */
    private static List<BlockPos> decorate(ServerLevel level) {
        for (int chunkX = 1; chunkX <= 2; chunkX++) {
            for (int chunkZ = 1; chunkZ <= 2; chunkZ++) {
                ChunkGenerator.applyBiomeDecoration(level, new ChunkPos(chunkX, chunkZ));
            }
        }
        return Example.explosives(level);
    }

    @Test
    void aVeinBridgesTwoSeparateCavesInItsHostRocksMaterial() {
        ServerLevel level = Example.caveWorld(4L);
        List<BlockPos> vein = decorate(level);
        // The vein crosses y 0, and each block is deepslate below 0 and stone at or above it.
        assertTrue(vein.stream().anyMatch(pos -> pos.getY() < 0) && vein.stream().anyMatch(pos -> pos.getY() >= 0), vein.toString());
        for (BlockPos pos : vein) {
            assertSame(pos.getY() < 0 ? CaveBlasters.EXPLOSIVE_DEEPSLATE.get() : CaveBlasters.EXPLOSIVE_STONE.get(), level.getBlockState(pos).getBlock());
        }
        // A mouth is any vein block with air on at least one of its six sides.
        List<BlockPos> mouths = vein.stream().filter(pos -> Arrays.stream(Direction.values())
                .anyMatch(side -> level.getBlockState(pos.relative(side)).isAir())).toList();
        assertEquals(2, mouths.size(), mouths.toString());
        assertEquals(18, mouths.getFirst().getX(), "opens into the cave at x 8..17");
        assertEquals(37, mouths.getLast().getX(), "opens into the cave at x 38..47");

        // Decorating again returns the same list, so no second vein is added.
        assertEquals(vein, decorate(level), "a second decoration adds nothing");
    }

    @Test
    void noVeinWithoutTwoSeparateCavesOrPastTheRarityRoll() throws Exception {
        ServerLevel oneCave = Example.caveWorld(SEED);
        // Filling the middle of the air slab back with stone leaves two arms, at x 8..17 and x
        // 38..47, joined by an air strip at z 35..40, so they form one connected cave.
        Example.fill(oneCave, new BlockPos(8, -12, 8), new BlockPos(47, 8, 55), Blocks.STONE.defaultBlockState());
        Example.fill(oneCave, new BlockPos(8, -12, 22), new BlockPos(47, 8, 40), Blocks.AIR.defaultBlockState());
        Example.fill(oneCave, new BlockPos(18, -12, 22), new BlockPos(37, 8, 34), Blocks.STONE.defaultBlockState());
        assertEquals(List.of(), decorate(oneCave), "two arms of one cave, joined near the rock between them");

        // The same world that grew a vein at rarity 2 grows none at 12.
        setRarity(12);
        config.load(configFolder);
        try {
            assertEquals(List.of(), decorate(Example.caveWorld(4L)));
        } finally {
            setRarity(2);
            config.load(configFolder);
        }
    }

    @Test
    void theConfigurationClampsLengthsPicksBlocksByHostAndNeedsEveryField() {
        JsonObject shipped = ResourceManager.readJson("data/caveblasters/worldgen/configured_feature/explosive_stone_vein.json")
                .getAsJsonObject().getAsJsonObject("config");
        ExplosiveStoneVeinConfiguration config = ExplosiveStoneVeinConfiguration.CODEC.decode(shipped);
        // The shipped minimum path, maximum path, minimum placed blocks and bridge search
        // distance.
        assertEquals(List.of(16, 48, 12, 32), List.of(config.resolvedMinPathLength(), config.resolvedMaxPathLength(),
                config.resolvedMinPlacedBlocks(), config.resolvedMaxBridgeSearchDistance()));
        // From these cases: a minimum path of 0 is raised to 2, placed blocks are cut to the
        // maximum path of 8, and a reach of 6 stays. A minimum path of 12 falls to 8, and a reach
        // of 30 falls to 8.
        assertEquals(List.of(2, 8, 8, 6), lengths(config, 0, 8, 10, 6));
        assertEquals(List.of(8, 8, 8, 8), lengths(config, 12, 8, 10, 30));
        assertEquals(List.of(1, 1, 1, 1), lengths(config, 5, 1, 1, 30), "a maximum below 2 wins over the floor");

        BlockState stone = CaveBlasters.EXPLOSIVE_STONE.get().defaultBlockState();
        BlockState deepslate = CaveBlasters.EXPLOSIVE_DEEPSLATE.get().defaultBlockState();
        // Tuff at y 40 gives deepslate and granite at y -40 gives stone, so the host block wins
        // over height; for air the height decides, with y 0 still deepslate and y 1 stone.
        assertEquals(deepslate, config.blockStateForHost(Blocks.TUFF.defaultBlockState(), 40));
        assertEquals(stone, config.blockStateForHost(Blocks.GRANITE.defaultBlockState(), -40));
        assertEquals(deepslate, config.blockStateForHost(Blocks.AIR.defaultBlockState(), 0));
        assertEquals(stone, config.blockStateForHost(Blocks.AIR.defaultBlockState(), 1));

        // Removing min_y makes the decode throw, so the field has no default.
        shipped.remove("min_y");
        assertThrows(IllegalArgumentException.class, () -> ExplosiveStoneVeinConfiguration.CODEC.decode(shipped));
    }

    /**
     * Copies the base configuration with only the four length fields replaced, then reads back
     * their resolved values.
     */
    private static List<Integer> lengths(ExplosiveStoneVeinConfiguration base, int minPath, int maxPath, int minPlaced, int reach) {
        ExplosiveStoneVeinConfiguration config = new ExplosiveStoneVeinConfiguration(base.stoneState(), base.deepslateState(),
                base.deepslateMaxY(), base.minY(), base.maxY(), minPath, maxPath, minPlaced, reach, base.minDepthBelowSurface(),
                base.stoneReplaceable(), base.deepslateReplaceable());
        return List.of(config.resolvedMinPathLength(), config.resolvedMaxPathLength(), config.resolvedMinPlacedBlocks(),
                config.resolvedMaxBridgeSearchDistance());
    }
}
