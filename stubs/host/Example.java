// The example: plays the host (the game with its loader) for the mod, as the client, and prints what happens.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.belvinia.caveblasters.CaveBlasters;
import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.config.CaveBlastersConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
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

        ServerLevel level = new ServerLevel(2026L);
        ClientLevel client = new ClientLevel();
        level.setClient(client);
        fill(level, new BlockPos(0, -8, 0), new BlockPos(31, 8, 31), Blocks.STONE.defaultBlockState());
        List<BlockPos> positions = List.of(new BlockPos(8, 0, 8), new BlockPos(9, 0, 8), new BlockPos(10, 0, 8),
                new BlockPos(10, 1, 8), new BlockPos(14, 0, 8), new BlockPos(8, 0, 20));
        for (BlockPos pos : positions) {
            level.setBlock(pos, (pos.getX() == 14 ? CaveBlasters.EXPLOSIVE_DEEPSLATE : CaveBlasters.EXPLOSIVE_STONE).get().defaultBlockState(), 3);
        }
        level.addFreshEntity(new ItemEntity(level, 9.5, 2.5, 10.5, new ItemStack(CaveBlasters.EXPLOSIVE_STONE_ITEM)));
        System.out.println("World: stone, a vein of explosive stone at (8..10, 0, 8) and (10, 1, 8), explosive deepslate at"
                + " (14, 0, 8) behind 3 stone, explosive stone at (8, 0, 20) behind 11, a fresh item at (9.5, 2.5, 10.5)");
        Player player = new Player(level, 8.5, 1.0, 5.5);
        System.out.println("The player breaks (8, 0, 8): " + (player.destroyBlock(new BlockPos(8, 0, 8)) ? "broken" : "kept")
                + "; sound " + level.sounds.getLast().sound().location());
        Map<BlockPos, String> explosives = new LinkedHashMap<>();
        positions.forEach(pos -> explosives.put(pos, describe(level, pos)));
        explosives.forEach((pos, state) -> System.out.println("  " + pos + " " + state));
        // The game runs 20 ticks a second; here the 100 ticks run back to back, with no clock
        // between them.
        for (int tick = 1; tick <= 100; tick++) {
            int explosions = level.explosions.size();
            level.tick();
            for (Map.Entry<BlockPos, String> entry : explosives.entrySet()) {
                String now = describe(level, entry.getKey());
                if (!now.equals(entry.getValue())) {
                    System.out.println("  tick " + tick + ": " + entry.getKey() + " " + now);
                    entry.setValue(now);
                }
            }
            for (ServerExplosion explosion : level.explosions.subList(explosions, level.explosions.size())) {
                System.out.println("  tick " + tick + ": explosion at " + explosion.center() + ", power " + explosion.radius()
                        + ", particles " + id(explosion.smallParticle()) + " / " + id(explosion.largeParticle())
                        + ", sound " + explosion.sound().value().location());
            }
        }
        System.out.println("Left standing: " + explosives.entrySet().stream().filter(entry -> !entry.getValue().equals("gone")).toList());
        System.out.println("Items left: " + level.getEntities().stream().map(entity -> Registry.byKey(Registries.ITEM).getKey(((ItemEntity) entity).getItem().getItem()) + " at " + entity.position() + " age "
                + ((ItemEntity) entity).getAge()).toList());
        List<ParticleEngine.Spawned> spawned = Minecraft.getInstance().particleEngine.getSpawned();
        for (Block block : List.of(CaveBlasters.EXPLOSIVE_STONE.get(), CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            int before = spawned.size();
            level.setBlock(new BlockPos(24, 0, 24), block.defaultBlockState(), 3);
            ExplosiveStoneBlock.explodeAt(level, new BlockPos(24, 0, 24));
            // These 12 ticks also run with no clock, unlike the game's 20 ticks a second.
            for (int tick = 0; tick < 12; tick++) {
                level.tick();
            }
            Map<String, Integer> seen = new TreeMap<>();
            spawned.subList(before + 1, spawned.size()).forEach(entry -> seen.merge(id(entry.type()) + " tinted "
                    + Arrays.toString(((SingleQuadParticle) entry.particle()).getColor()), 1, Integer::sum));
            System.out.println("The client, for an explosion of " + Registry.byKey(Registries.BLOCK).getKey(block) + ": emitter "
                    + id(spawned.get(before).type()) + ", which spawned " + seen);
        }

        ServerLevel caves = caveWorld(7L);
        System.out.println("Cave world: deepslate below y 0, stone up to y 63, two caves at x 8..17 and x 38..47 (z 8..55, y -12..8)");
        Set<BlockPos> veins = new HashSet<>();
        for (int chunkX = 1; chunkX <= 2; chunkX++) {
            for (int chunkZ = 1; chunkZ <= 2; chunkZ++) {
                int placed = ChunkGenerator.applyBiomeDecoration(caves, new ChunkPos(chunkX, chunkZ));
                List<BlockPos> vein = explosives(caves).stream().filter(veins::add).toList();
                System.out.println("  chunk " + chunkX + ", " + chunkZ + ": " + (placed == 0 ? "no vein" : "a vein of "
                        + vein.stream().filter(pos -> caves.getBlockState(pos).is(CaveBlasters.EXPLOSIVE_STONE.get())).count()
                        + " explosive stone and " + vein.stream().filter(pos -> caves.getBlockState(pos).is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())).count()
                        + " explosive deepslate, opening at " + vein.stream().filter(pos -> Arrays.stream(Direction.values())
                        .anyMatch(side -> caves.getBlockState(pos.relative(side)).isAir())).toList()));
            }
        }
    }

    /** Deepslate below y 0 and stone up to y 63 over x and z 0..63, with two caves 20 blocks of rock apart. */
    public static ServerLevel caveWorld(long seed) {
        ServerLevel level = new ServerLevel(seed);
        fill(level, new BlockPos(0, -64, 0), new BlockPos(63, -1, 63), Blocks.DEEPSLATE.defaultBlockState());
        fill(level, new BlockPos(0, 0, 0), new BlockPos(63, 63, 63), Blocks.STONE.defaultBlockState());
        fill(level, new BlockPos(8, -12, 8), new BlockPos(17, 8, 55), Blocks.AIR.defaultBlockState());
        fill(level, new BlockPos(38, -12, 8), new BlockPos(47, 8, 55), Blocks.AIR.defaultBlockState());
        return level;
    }

    /** The explosive stone and deepslate of a cave world. */
    public static List<BlockPos> explosives(ServerLevel level) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = 0; x < 64; x++) {
            for (int y = -64; y < 64; y++) {
                for (int z = 0; z < 64; z++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).getBlock() instanceof ExplosiveStoneBlock) {
                        found.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        return found;
    }

    private static String describe(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ExplosiveStoneBlock)) {
            return "gone";
        }
        return Registry.byKey(Registries.BLOCK).getKey(state.getBlock()).getPath() + (state.getValue(ExplosiveStoneBlock.PRIMED)
                ? " primed, crack stage " + state.getValue(ExplosiveStoneBlock.CRACK_STAGE) : " not primed");
    }

    private static String id(ParticleOptions particle) {
        return id(particle.getType());
    }

    private static String id(ParticleType<?> type) {
        return Registry.byKey(Registries.PARTICLE_TYPE).getKey(type).getPath();
    }

    public static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    level.setBlock(new BlockPos(x, y, z), state, 3);
                }
            }
        }
    }

    private static <T> void printIds(ResourceKey<? extends Registry<T>> key) {
        System.out.println("  " + key.location() + ": " + new TreeSet<>(Registry.byKey(key).keySet().stream()
                .filter(id -> id.namespace().equals(CaveBlasters.MODID)).map(Identifier::toString).toList()));
    }
}
