// Stand-in for the game's WorldGenRegion: reads and writes the 3x3 chunks around the chunk being decorated.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;

    public WorldGenRegion(ServerLevel level, ChunkPos center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() {
        return center;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX - center.x()) <= 1 && Math.abs(chunkZ - center.z()) <= 1;
    }

    private void check(int x, int z) {
        if (!hasChunk(x >> 4, z >> 4)) {
            throw new IllegalStateException("Requested chunk unavailable during world generation: " + (x >> 4) + ", " + (z >> 4));
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        check(pos.getX(), pos.getZ());
        return level.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Outside the 3x3 area this throws; the game's region instead reports the far write and
        // returns false.
        check(pos.getX(), pos.getZ());
        return level.setBlock(pos, state, flags);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        check(x, z);
        return level.getHeight(type, x, z);
    }
}
