// Stand-in for the game's Level: blocks by position (air by default), block entities, entities, game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;

    private final Map<ChunkPos, BlockState[]> chunks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    protected long gameTime;

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** A position is loaded when its chunk holds blocks. */
    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(new ChunkPos(chunkX, chunkZ));
    }

    private static boolean isInsideBuildHeight(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MIN_Y + HEIGHT;
    }

    private static int index(BlockPos pos) {
        return (pos.getY() - MIN_Y) << 8 | (pos.getZ() & 15) << 4 | pos.getX() & 15;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState[] chunk = chunks.get(new ChunkPos(pos));
        BlockState state = chunk == null || !isInsideBuildHeight(pos) ? null : chunk[index(pos)];
        // Outside the build height or in an unwritten chunk this gives plain air; the game gives
        // void air outside the build range.
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Sets a block. A new entity block gets its block entity; a block entity is kept while only its
     * block's state changes, and dropped with its block.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (!isInsideBuildHeight(pos) || old.equals(state)) {
            return false;
        }
        // The flags are ignored: no neighbor updates, shape updates or place and remove callbacks
        // run, unlike the game.
        chunks.computeIfAbsent(new ChunkPos(pos), chunk -> new BlockState[HEIGHT << 8])[index(pos)] = state;
        BlockEntity blockEntity = blockEntities.get(pos);
        if (old.getBlock() == state.getBlock()) {
            if (blockEntity != null) {
                blockEntity.setBlockState(state);
            }
            return true;
        }
        if (blockEntity != null) {
            blockEntity.setRemoved();
            blockEntities.remove(pos);
        }
        if (state.getBlock() instanceof BaseEntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            created.setLevel(this);
            blockEntities.put(pos, created);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, and isMoving is ignored; the game leaves the block's fluid, so a waterlogged
        // block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The world-surface height: one above the highest block that is not air. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored; every type counts any non-air block.
        for (int y = MIN_Y + HEIGHT - 1; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(gameTime, pos, sound));
    }

    public record PlayedSound(long gameTime, BlockPos pos, SoundEvent sound) {
    }

    public enum ExplosionInteraction {
        TNT
    }
}
