/*
 * Checks what the client sees of an explosion. A server level is linked to a client level, so its
 * particles land in the particle engine's spawn list. That list is static and grows across tests,
 * so each test notes its size first and reads only later entries. One test follows a material's
 * emitter and its children through twenty ticks; the other follows a single puff through its
 * sprites.
 */
package com.belvinia.caveblasters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.client.particle.ColoredExplosionParticle;
import com.belvinia.caveblasters.client.particle.ColoredExplosionSeedParticle;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the client sees of an explosion. */
class ParticleTest {
    /**
     * Shared by both tests and never cleared, hence the before index each test takes.
     */
    private static final List<ParticleEngine.Spawned> SPAWNED = Minecraft.getInstance().particleEngine.getSpawned();

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(Dist.CLIENT, Files.createTempDirectory("config"));
    }

    @Test
    void eachMaterialsEmitterSpawnsSixParticlesOfItsColourATickForEightTicks() {
        assertEmitter(CaveBlasters.EXPLOSIVE_STONE.get(), CaveBlastersParticleTypes.STONE_EXPLOSION_EMITTER.get(),
                CaveBlastersParticleTypes.STONE_EXPLOSION.get(), new float[] {0.5F, 0.5F, 0.5F});
        assertEmitter(CaveBlasters.EXPLOSIVE_DEEPSLATE.get(), CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION_EMITTER.get(),
                CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION.get(), new float[] {0.28F, 0.28F, 0.3F});
    }

    private static void assertEmitter(Block block, SimpleParticleType emitter, SimpleParticleType small, float[] color) {
        ServerLevel level = new ServerLevel(1L);
        // Without a linked client level, the explosion would spawn no particles to record.
        level.setClient(new ClientLevel());
        int before = SPAWNED.size();
        BlockPos pos = new BlockPos(0, 0, 0);
        level.setBlock(pos, block.defaultBlockState(), 3);
        ExplosiveStoneBlock.explodeAt(level, pos);
        // Twenty ticks give the last children time to die before the final liveness check.
        for (int tick = 0; tick < 20; tick++) {
            level.tick();
        }
        // The first entry after the explosion is the emitter's seed particle; every later entry is
        // one of its children.
        assertSame(emitter, SPAWNED.get(before).type());
        assertInstanceOf(ColoredExplosionSeedParticle.class, SPAWNED.get(before).particle());
        List<ParticleEngine.Spawned> children = SPAWNED.subList(before + 1, SPAWNED.size());
        Map<Integer, Integer> perTick = new TreeMap<>();
        for (ParticleEngine.Spawned child : children) {
            assertSame(small, child.type());
            assertArrayEquals(color, ((ColoredExplosionParticle) child.particle()).getColor());
            // Counts children by the tick they spawned on; the TreeMap keeps those ticks in order.
            perTick.merge(child.tick(), 1, Integer::sum);
        }
        // Eight ticks with six children each, 48 in all.
        assertEquals(List.of(6, 6, 6, 6, 6, 6, 6, 6), List.copyOf(perTick.values()));
        // The emitter's progress runs from 0 on its first tick to 7/8 on its eighth, so the first
        // child has full size and the last the smallest.
        assertEquals(2.0F, ((SingleQuadParticle) children.getFirst().particle()).getQuadSize(), "progress 0: full size");
        assertEquals(1.125F, ((SingleQuadParticle) children.getLast().particle()).getQuadSize(), "progress 7/8: smaller");
        assertTrue(SPAWNED.subList(before, SPAWNED.size()).stream().noneMatch(spawned -> spawned.particle().isAlive()), "all have died");
    }

    @Test
    void aParticlePlaysThroughItsSpriteSetOverAFewTicks() {
        ClientLevel level = new ClientLevel();
        int before = SPAWNED.size();
        // The x speed 0.0 is read as progress 0, so the puff has full size; the y and z speeds are
        // not used.
        level.addParticle(CaveBlastersParticleTypes.STONE_EXPLOSION.get(), 1.0, 2.0, 3.0, 0.0, 0.5, 0.5);
        SingleQuadParticle particle = (SingleQuadParticle) SPAWNED.get(before).particle();
        // Age 0 shows the set's first frame.
        assertEquals(Identifier.parse("explosion_0"), particle.getSprite());
        List<Identifier> sprites = new ArrayList<>();
        while (particle.isAlive()) {
            sprites.add(particle.getSprite());
            level.tick();
        }
        // With a 6 to 9 tick lifetime the loop records lifetime + 1 sprites, 7 to 10, since
        // removal comes on the tick after age reaches the lifetime.
        assertTrue(sprites.size() >= 7 && sprites.size() <= 11, "lives a few ticks: " + sprites.size());
        // The last frame recorded is taken at age == lifetime, which maps to the set's final
        // sprite.
        assertEquals(Identifier.parse("explosion_15"), sprites.getLast());
    }
}
