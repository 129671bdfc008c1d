/*
 * Runs a two-stage fuse for an explosive stone block. Breaking the outer layer (stripOuterLayer)
 * or a nearby blast (scheduleBlastTriggeredExplosion) moves the block to the inner layer and
 * records a prime tick and a detonation tick. serverTick then advances the crack stage from the
 * elapsed time and calls ExplosiveStoneBlock.explodeAt once the detonation tick arrives. It clears
 * both ticks only if that call succeeds. The layer and both ticks are saved with the block entity,
 * so a countdown survives unloading.
 */
package com.belvinia.caveblasters.block.entity;

import com.belvinia.caveblasters.CaveBlasters;
import com.belvinia.caveblasters.CaveBlastersSounds;
import com.belvinia.caveblasters.block.ExplosiveStoneBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ExplosiveStoneBlockEntity extends BlockEntity {
    private static final String TAG_LAYER = "Layer";
    private static final String TAG_EXPLODE_AT_TICK = "ExplodeAtTick";
    private static final String TAG_PRIMED_AT_TICK = "PrimedAtTick";

    public enum Layer {
        OUTER,
        INNER
    }

    private Layer layer = Layer.OUTER;
    /**
     * A value of -1 means no countdown is scheduled, and every check tests for a value below zero.
     */
    private long explodeAtTick = -1L;
    private long primedAtTick = -1L;

    public ExplosiveStoneBlockEntity(BlockPos pos, BlockState blockState) {
        super(CaveBlasters.EXPLOSIVE_STONE_BE.get(), pos, blockState);
    }

    public Layer getLayer() {
        return layer;
    }

    public boolean isInnerLayer() {
        return layer == Layer.INNER;
    }

    /**
     * Only the first call primes the block: once the layer is INNER it returns early, so repeated
     * breaks cannot push the deadline back. The null player in playSound sends the sound to all
     * nearby players.
     */
    public void stripOuterLayer() {
        if (level == null || layer == Layer.INNER) {
            return;
        }

        layer = Layer.INNER;
        long nowTick = level.getGameTime();
        primedAtTick = nowTick;
        explodeAtTick = nowTick + ExplosiveStoneBlock.EXPLOSION_DELAY_TICKS;
        if (!level.isClientSide()) {
            level.playSound(null, worldPosition, CaveBlastersSounds.primeFor(getBlockState()), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        applyPrimedBlockState(0);
    }

    /**
     * Unlike stripOuterLayer, this also acts on an already primed block and keeps the earlier
     * deadline. With detonation at tick 100, now at 90 and a chain delay of 5, tick 95 replaces
     * 100, while an existing tick of 92 would be kept.
     */
    public void scheduleBlastTriggeredExplosion() {
        if (level == null) {
            return;
        }

        long nowTick = level.getGameTime();
        long desiredTick = nowTick + ExplosiveStoneBlock.BLAST_CHAIN_DELAY_TICKS;
        layer = Layer.INNER;
        if (primedAtTick < 0L) {
            primedAtTick = nowTick;
        }
        if (explodeAtTick < 0L) {
            explodeAtTick = desiredTick;
        } else {
            explodeAtTick = Math.min(explodeAtTick, desiredTick);
        }
        applyPrimedBlockState(ExplosiveStoneBlock.CRACK_STAGE_MAX);
    }

    /**
     * The layer stays INNER, so serverTick stays idle and stripOuterLayer will not prime the block
     * again.
     */
    public void cancelExplosionCountdown() {
        explodeAtTick = -1L;
        primedAtTick = -1L;
        setChanged();
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            ExplosiveStoneBlockEntity blockEntity
    ) {
        // Only inner-layer blocks with a scheduled tick do any work, and the ServerLevel cast
        // below assumes this runs on the server. Cracks are updated before the deadline check, so
        // the stage is current on the detonation tick too.
        if (blockEntity.layer != Layer.INNER || blockEntity.explodeAtTick < 0L) {
            return;
        }

        blockEntity.updateCrackStageFromElapsed();
        if (level.getGameTime() < blockEntity.explodeAtTick) {
            return;
        }

        // If explodeAt returns false, the ticks stay set and detonation is tried again on the next
        // tick.
        if (ExplosiveStoneBlock.explodeAt((ServerLevel) level, pos)) {
            blockEntity.explodeAtTick = -1L;
            blockEntity.primedAtTick = -1L;
            blockEntity.setChanged();
        }
    }

    private void updateCrackStageFromElapsed() {
        if (level == null || level.isClientSide() || primedAtTick < 0L) {
            return;
        }

        BlockState currentState = getBlockState();
        int currentCracks = currentState.getValue(ExplosiveStoneBlock.CRACK_STAGE);
        if (currentCracks >= ExplosiveStoneBlock.CRACK_STAGE_MAX) {
            return;
        }

        // The stage is elapsed ticks divided by CRACK_FRAME_TICKS, capped at CRACK_STAGE_MAX. For
        // example, with a frame of 10 ticks, 25 elapsed ticks give stage 2.
        long elapsed = level.getGameTime() - primedAtTick;
        int desiredCracks = (int) Math.min(ExplosiveStoneBlock.CRACK_STAGE_MAX, elapsed / ExplosiveStoneBlock.CRACK_FRAME_TICKS);
        if (desiredCracks != currentCracks) {
            applyPrimedBlockState(desiredCracks);
        }
    }

    private void applyPrimedBlockState(int crackStage) {
        if (level == null || level.isClientSide()) {
            return;
        }

        BlockState nextState = getBlockState()
                .setValue(ExplosiveStoneBlock.PRIMED, true)
                .setValue(ExplosiveStoneBlock.CRACK_STAGE, crackStage);
        // Flag 3 notifies neighbours and sends the new state to clients, so the cracks become
        // visible.
        level.setBlock(worldPosition, nextState, 3);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput valueOutput) {
        super.saveAdditional(valueOutput);
        valueOutput.putString(TAG_LAYER, layer.name());
        valueOutput.putLong(TAG_EXPLODE_AT_TICK, explodeAtTick);
        valueOutput.putLong(TAG_PRIMED_AT_TICK, primedAtTick);
    }

    @Override
    protected void loadAdditional(ValueInput valueInput) {
        super.loadAdditional(valueInput);
        // Each value is read only if present, so a missing tag leaves the default (OUTER or -1).
        valueInput.getString(TAG_LAYER).ifPresent(value -> layer = Layer.valueOf(value));
        valueInput.getLong(TAG_EXPLODE_AT_TICK).ifPresent(value -> explodeAtTick = value);
        valueInput.getLong(TAG_PRIMED_AT_TICK).ifPresent(value -> primedAtTick = value);
    }
}
