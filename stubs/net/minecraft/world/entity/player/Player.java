// Stand-in for the game's player, breaking and mining blocks bare-handed as the game's player does.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Player extends Entity {
    private final ServerLevel serverLevel;

    public Player(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.serverLevel = level;
    }

    /** Posts the break event; only if nobody cancels it asks the block, and removes it when the block says so. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(serverLevel, pos, state)).isCanceled()) {
            return false;
        }
        if (!state.getBlock().onDestroyedByPlayer(state, serverLevel, pos, this, ItemStack.EMPTY, true, state.getFluidState())) {
            return false;
        }
        return serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Mines for up to maxTicks server ticks, adding the block's destroy progress each tick; breaks it at 1. */
    public boolean mine(BlockPos pos, int maxTicks) {
        float progress = 0.0F;
        for (int tick = 0; tick < maxTicks; tick++) {
            BlockState state = serverLevel.getBlockState(pos);
            progress += state.getBlock().getDestroyProgress(state, this, serverLevel, pos);
            if (progress >= 1.0F) {
                return destroyBlock(pos);
            }
            serverLevel.tick();
        }
        return false;
    }
}
