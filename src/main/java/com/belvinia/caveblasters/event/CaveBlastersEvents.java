/*
 * Intercepts every break of an explosive stone block at the highest priority and cancels it, so
 * breaking never removes the block. On the server, a block that is unprimed and not flagged for
 * silent removal is instead primed by stripping its outer layer.
 */
package com.belvinia.caveblasters.event;

import com.belvinia.caveblasters.CaveBlasters;
import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.block.entity.ExplosiveStoneBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = CaveBlasters.MODID)
public final class CaveBlastersEvents {
    private CaveBlastersEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockState state = event.getState();
        if (!(state.getBlock() instanceof ExplosiveStoneBlock)) {
            return;
        }

        // Canceling comes before every other check, so primed blocks, client-side events and
        // silent removals also stay in place.
        event.setCanceled(true);
        if (state.getValue(ExplosiveStoneBlock.PRIMED)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (ExplosiveStoneBlock.isSilentRemoval(level, event.getPos())) {
            return;
        }

        if (level.getBlockEntity(event.getPos()) instanceof ExplosiveStoneBlockEntity blockEntity) {
            blockEntity.stripOuterLayer();
        }
    }
}
