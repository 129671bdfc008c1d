/*
 * Exercises explosive stone and deepslate in a small server level filled with stone. Breaking
 * primes a block instead of mining it. A primed block's fuse raises its crack stage every ten
 * ticks and sets off an explosion at sixty. Each explosion chains through the touching vein and
 * through solid rock to a limited number of further blocks, shortening their fuses. Helpers build
 * the level, place blocks, read the block entity and primed flag, and step ticks. Every test
 * builds its own level, so recorded sounds, explosions and entities start empty.
 */
package com.belvinia.caveblasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.block.entity.ExplosiveStoneBlockEntity;
import com.google.gson.JsonParser;

import host.Example;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.util.random.WeightedList;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Explosive stone in a running stand-in world. */
class ExplosiveStoneTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 0, 0);

    @BeforeAll
    static void load() throws Exception {
        // Loading the mod once fills the block, item, sound and particle holders that every test
        // reads through CaveBlasters.
        ModLoader.load(Dist.DEDICATED_SERVER, Files.createTempDirectory("config"));
    }

    /** Stone from -10 to 10 on each axis. */
    private static ServerLevel stoneWorld() {
        ServerLevel level = new ServerLevel(1L);
        // A cube of stone 21 blocks wide around the origin gives the through-rock search rock in
        // every direction.
        Example.fill(level, new BlockPos(-10, -10, -10), new BlockPos(10, 10, 10), Blocks.STONE.defaultBlockState());
        return level;
    }

    private static BlockPos place(ServerLevel level, BlockPos pos, Block block) {
        // Flag 3 combines the neighbour update and client notify flags, as an ordinary placement
        // would.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    private static ExplosiveStoneBlockEntity entity(ServerLevel level, BlockPos pos) {
        return (ExplosiveStoneBlockEntity) level.getBlockEntity(pos);
    }

    private static boolean primed(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Checks the block type first, because after an explosion the position holds air, which
        // has no PRIMED property.
        return state.getBlock() instanceof ExplosiveStoneBlock && state.getValue(ExplosiveStoneBlock.PRIMED);
    }

    /**
     * Each level.tick() advances fuses, spawned entities and particles by exactly one tick.
     */
    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    @Test
    void breakingPrimesTheBlockInsteadOfMiningIt() {
        ServerLevel level = stoneWorld();
        Player player = new Player(level, 0.5, 2, 0.5);
        BlockPos stone = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        BlockPos deepslate = place(level, new BlockPos(0, 0, 9), CaveBlasters.EXPLOSIVE_DEEPSLATE.get());
        // An unprimed block still has positive break progress, so a player can start breaking it.
        assertTrue(CaveBlasters.EXPLOSIVE_STONE.get().getDestroyProgress(level.getBlockState(stone), player, level, stone) > 0.0F);

        // destroyBlock reports false because the block stays in place, switched to its primed
        // state with an inner-layer block entity.
        assertFalse(player.destroyBlock(stone));
        assertEquals(CaveBlasters.EXPLOSIVE_STONE.get().defaultBlockState().setValue(ExplosiveStoneBlock.PRIMED, true), level.getBlockState(stone));
        assertEquals(ExplosiveStoneBlockEntity.Layer.INNER, entity(level, stone).getLayer());
        // Exactly one prime sound at the block's position, recorded at tick 0.
        assertEquals(List.of(new Level.PlayedSound(0, stone, CaveBlastersSounds.STONE_PRIME.get())), level.sounds);
        assertFalse(player.destroyBlock(deepslate));
        // Deepslate plays its own prime sound rather than the stone one.
        assertSame(CaveBlastersSounds.DEEPSLATE_PRIME.get(), level.sounds.getLast().sound());

        // Primed, it can't be mined, and breaking it again changes nothing.
        BlockState primed = level.getBlockState(stone);
        assertEquals(0.0F, primed.getBlock().getDestroyProgress(primed, player, level, stone));
        // The saved block entity data is compared as text, so a second break that touched the fuse
        // or layer would show up.
        String saved = entity(level, stone).saveWithoutMetadata().toString();
        assertFalse(player.destroyBlock(stone));
        assertEquals(saved, entity(level, stone).saveWithoutMetadata().toString());
        // Only the two prime sounds exist, so the repeated break played nothing.
        assertEquals(2, level.sounds.size());
        // Even 40 ticks of mining leave the primed block in place.
        assertFalse(player.mine(stone, 40));
        assertTrue(primed(level, stone));
    }

    @Test
    void aPrimedBlockCracksEveryTenTicksAndExplodesSixtyTicksAfterPriming() {
        ServerLevel level = stoneWorld();
        BlockPos pos = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        new Player(level, 0.5, 2, 0.5).destroyBlock(pos);
        // The expected crack stage is tick / 10 capped at 5: ticks 1 to 9 give 0, tick 10 gives 1,
        // and ticks 50 to 59 give 5.
        for (int tick = 1; tick < 60; tick++) {
            level.tick();
            assertEquals(Math.min(5, tick / 10), level.getBlockState(pos).getValue(ExplosiveStoneBlock.CRACK_STAGE), "tick " + tick);
        }
        assertTrue(level.explosions.isEmpty());
        // The sixtieth tick after priming sets off exactly one explosion.
        level.tick();
        assertEquals(1, level.explosions.size());
    }

    @Test
    void theExplosionRemovesTheBlockWithItsMaterialsParticlesAndSoundAndDropsNothing() {
        ServerLevel level = stoneWorld();
        BlockPos stone = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        BlockPos deepslate = place(level, new BlockPos(0, 9, 0), CaveBlasters.EXPLOSIVE_DEEPSLATE.get());
        // explodeAt reports true when a block was present and went off.
        assertTrue(ExplosiveStoneBlock.explodeAt(level, stone));
        assertTrue(ExplosiveStoneBlock.explodeAt(level, deepslate));

        ServerExplosion first = level.explosions.getFirst();
        assertTrue(level.getBlockState(stone).isAir());
        // The blast is centred on the block's middle, with radius 5 and that material's small and
        // large particles and sound.
        assertEquals(new net.minecraft.world.phys.Vec3(0.5, 0.5, 0.5), first.center());
        assertEquals(5.0F, first.radius());
        assertSame(CaveBlastersParticleTypes.STONE_EXPLOSION.get(), first.smallParticle());
        assertSame(CaveBlastersParticleTypes.STONE_EXPLOSION_EMITTER.get(), first.largeParticle());
        assertSame(CaveBlastersSounds.STONE_EXPLOSION, first.sound());
        ServerExplosion second = level.explosions.getLast();
        assertEquals(5.0F, second.radius());
        assertSame(CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION.get(), second.smallParticle());
        assertSame(CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION_EMITTER.get(), second.largeParticle());
        assertSame(CaveBlastersSounds.DEEPSLATE_EXPLOSION, second.sound());
        // With no item entities in the level, neither block dropped anything.
        assertTrue(level.getEntities().isEmpty(), "nothing dropped");
        // The position is air now, so a second call reports false.
        assertFalse(ExplosiveStoneBlock.explodeAt(level, stone), "a removed block does not explode");
    }

    @Test
    void oneBreakSetsOffTheWholeVeinAndExplosiveStoneThroughRock() {
        ServerLevel level = stoneWorld();
        // The deepslate at x 6 lies behind three stone blocks from the vein's end at x 2; the
        // block at z -10 lies behind nine from the origin.
        List<BlockPos> vein = List.of(ORIGIN, new BlockPos(1, 0, 0), new BlockPos(2, 0, 0), new BlockPos(2, 1, 0));
        vein.forEach(pos -> place(level, pos, CaveBlasters.EXPLOSIVE_STONE.get()));
        BlockPos throughRock = place(level, new BlockPos(6, 0, 0), CaveBlasters.EXPLOSIVE_DEEPSLATE.get());
        BlockPos far = place(level, new BlockPos(0, 0, -10), CaveBlasters.EXPLOSIVE_STONE.get());
        new Player(level, 0.5, 2, 0.5).destroyBlock(ORIGIN);
        // At tick 60 the origin has gone off, and each block it reached already shows the last
        // crack stage.
        tick(level, 60);
        for (BlockPos pos : List.of(vein.get(1), vein.get(2), vein.get(3), throughRock)) {
            assertEquals(5, level.getBlockState(pos).getValue(ExplosiveStoneBlock.CRACK_STAGE), pos.toString());
        }
        // Four ticks after the first blast only that one exists; on the fifth tick the other four
        // go off together.
        tick(level, 4);
        assertEquals(1, level.explosions.size());
        tick(level, 1);
        assertEquals(5, level.explosions.size(), "each block goes off once, 5 ticks after its trigger");
        // Forty more ticks add none, so no block explodes twice, and the far block was never
        // primed.
        tick(level, 40);
        assertEquals(5, level.explosions.size());
        assertFalse(primed(level, far));
    }

    @Test
    void activationsAreCappedAndThroughRockTargetsGoNearestFirst() {
        ServerLevel level = new ServerLevel(1L);
        // With no other blocks around, the 13 blocks form one straight vein from x 0 to x 12.
        for (int x = 0; x <= 12; x++) {
            place(level, new BlockPos(x, 0, 0), CaveBlasters.EXPLOSIVE_STONE.get());
        }
        ExplosiveStoneBlock.explodeAt(level, ORIGIN);
        // Blocks up to x 10 prime and x 11 does not, so the vein pass stops short of the line's
        // end.
        assertTrue(primed(level, new BlockPos(10, 0, 0)), "the vein pass reaches 10 blocks down a line");
        assertFalse(primed(level, new BlockPos(11, 0, 0)), "its 48 visited positions are spent");

        level = stoneWorld();
        // The four nearest sit at squared distance 29, about 5.4 blocks from the origin, and the
        // six farther ones at 36, six blocks; rock separates all of them from the origin.
        List<BlockPos> nearest = List.of(new BlockPos(5, 2, 0), new BlockPos(-5, 2, 0), new BlockPos(0, 2, 5), new BlockPos(0, 2, -5));
        List<BlockPos> farther = List.of(new BlockPos(6, 0, 0), new BlockPos(-6, 0, 0), new BlockPos(0, 0, 6),
                new BlockPos(0, 0, -6), new BlockPos(0, 6, 0), new BlockPos(0, -6, 0));
        for (BlockPos pos : nearest) {
            place(level, pos, CaveBlasters.EXPLOSIVE_STONE.get());
        }
        for (BlockPos pos : farther) {
            place(level, pos, CaveBlasters.EXPLOSIVE_STONE.get());
        }
        place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        ExplosiveStoneBlock.explodeAt(level, ORIGIN);
        ServerLevel after = level;
        assertTrue(nearest.stream().allMatch(pos -> primed(after, pos)));
        // All 4 nearest plus 4 of the 6 farther make 8 activations, so the cap drops targets from
        // the farthest group.
        assertEquals(4, farther.stream().filter(pos -> primed(after, pos)).count(), "8 through-rock activations at most");
    }

    @Test
    void throughRockReachesSixRockBlocksButNotSeven() {
        ServerLevel level = stoneWorld();
        // From the origin, x 7 lies behind six stone blocks, z -8 behind seven, and y 7 behind
        // five plus the air gap made below.
        BlockPos behindSix = place(level, new BlockPos(7, 0, 0), CaveBlasters.EXPLOSIVE_STONE.get());
        BlockPos behindSeven = place(level, new BlockPos(0, 0, -8), CaveBlasters.EXPLOSIVE_STONE.get());
        BlockPos acrossAir = place(level, new BlockPos(0, 7, 0), CaveBlasters.EXPLOSIVE_STONE.get());
        // Air at y 3 leaves only five rock blocks before y 7, yet that block stays unprimed.
        level.setBlock(new BlockPos(0, 3, 0), Blocks.AIR.defaultBlockState(), 3);
        place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        ExplosiveStoneBlock.explodeAt(level, ORIGIN);
        assertTrue(primed(level, behindSix));
        assertFalse(primed(level, behindSeven));
        assertFalse(primed(level, acrossAir), "air does not carry the search");
    }

    @Test
    void aBlastShortensAFuseButNeverLengthensIt() {
        ServerLevel level = stoneWorld();
        Player player = new Player(level, 0.5, 2, 0.5);
        BlockPos shortened = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        player.destroyBlock(shortened);
        // Ten ticks into its fuse, 50 ticks remain; the blast at x 3 cuts them to 5.
        tick(level, 10);
        ExplosiveStoneBlock.explodeAt(level, place(level, new BlockPos(3, 0, 0), CaveBlasters.EXPLOSIVE_STONE.get()));
        tick(level, 4);
        assertTrue(primed(level, shortened));
        level.tick();
        assertTrue(level.getBlockState(shortened).isAir(), "goes off 5 ticks after the blast");

        BlockPos kept = place(level, new BlockPos(0, 0, 9), CaveBlasters.EXPLOSIVE_STONE.get());
        player.destroyBlock(kept);
        // At 57 ticks only 3 remain, fewer than the 5 a blast would set, so the fuse keeps its own
        // timing.
        tick(level, 57);
        ExplosiveStoneBlock.explodeAt(level, place(level, new BlockPos(0, -3, 9), CaveBlasters.EXPLOSIVE_STONE.get()));
        tick(level, 2);
        assertTrue(primed(level, kept));
        level.tick();
        assertTrue(level.getBlockState(kept).isAir(), "goes off at its own 60 ticks, not 5 after the blast");
    }

    @Test
    void explosiveStoneBlastsSpareYoungItemsNearTheirCentreOnly() {
        ServerLevel level = stoneWorld();
        // The old item is spawned one tick before the others, so after 79 more ticks it is 80
        // ticks old and the rest 79.
        ItemEntity old = item(level, 2.5);
        level.tick();
        ItemEntity young = item(level, 2.5);
        // The blast centre is x 0.5, so this item is 6.25 blocks away and the next one 6.3.
        ItemEntity atEdge = item(level, 0.5 + 6.25);
        ItemEntity beyond = item(level, 0.5 + 6.3);
        tick(level, 79);
        assertEquals(80, old.getAge());
        assertEquals(79, young.getAge());
        // The old item at 2 blocks is removed despite its distance; the young ones at 2 and 6.25
        // blocks survive; the one at 6.3 is removed. So only items younger than 80 ticks within
        // 6.25 blocks are spared.
        ExplosiveStoneBlock.explodeAt(level, place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get()));
        assertTrue(old.isRemoved());
        assertFalse(young.isRemoved());
        assertFalse(atEdge.isRemoved());
        assertTrue(beyond.isRemoved());

        ItemEntity inOtherBlast = item(level, 2.5);
        // A blast made directly through level.explode with the same centre, radius, particles and
        // sound removes a fresh item, so the sparing comes only with explodeAt's blasts.
        level.explode(null, Explosion.getDefaultDamageSource(level, null), null, 0.5, 0.5, 0.5, 5.0F, false,
                Level.ExplosionInteraction.TNT, CaveBlastersParticleTypes.STONE_EXPLOSION.get(),
                CaveBlastersParticleTypes.STONE_EXPLOSION_EMITTER.get(), WeightedList.of(), CaveBlastersSounds.STONE_EXPLOSION);
        assertTrue(inOtherBlast.isRemoved());
    }

    private static ItemEntity item(ServerLevel level, double x) {
        // Each item holds one explosive stone so it is a real item entity that blasts can remove.
        ItemEntity item = new ItemEntity(level, x, 0.5, 0.5, new ItemStack(CaveBlasters.EXPLOSIVE_STONE_ITEM));
        level.addFreshEntity(item);
        return item;
    }

    @Test
    void aPrimedBlockKeepsItsCountdownAcrossAChunkReload() {
        ServerLevel level = stoneWorld();
        BlockPos pos = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        new Player(level, 0.5, 2, 0.5).destroyBlock(pos);
        // After 20 ticks, 40 remain on the fuse when the chunk is reloaded.
        tick(level, 20);
        ExplosiveStoneBlockEntity before = entity(level, pos);
        level.reloadChunk(new ChunkPos(pos));
        // Reloading builds a new block entity, and it still carries the inner layer read back from
        // the saved data.
        assertNotSame(before, entity(level, pos));
        assertEquals(ExplosiveStoneBlockEntity.Layer.INNER, entity(level, pos).getLayer());
        // 39 more ticks make 59 in all, still primed; the next tick is the sixtieth and the block
        // goes off.
        tick(level, 39);
        assertTrue(primed(level, pos));
        level.tick();
        assertTrue(level.getBlockState(pos).isAir());
    }

    @Test
    void loadingKeepsDefaultsForMissingKeysAndRefusesAnUnknownLayer() {
        ServerLevel level = stoneWorld();
        BlockPos pos = place(level, ORIGIN, CaveBlasters.EXPLOSIVE_STONE.get());
        // Only the layer key is given, so the other fields keep their defaults and no fuse is
        // running.
        entity(level, pos).loadWithComponents(new ValueInput(JsonParser.parseString("{\"Layer\": \"INNER\"}").getAsJsonObject()));
        assertTrue(entity(level, pos).isInnerLayer());
        tick(level, 100);
        assertFalse(level.getBlockState(pos).isAir(), "no fuse was saved, so none runs");
        // An unknown layer name throws instead of falling back to a default.
        assertThrows(IllegalArgumentException.class, () -> entity(level, pos).loadWithComponents(
                new ValueInput(JsonParser.parseString("{\"Layer\": \"MIDDLE\"}").getAsJsonObject())));
    }
}
