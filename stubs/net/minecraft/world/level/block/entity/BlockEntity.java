// Stand-in for the game's BlockEntity: data kept with a block, saved and loaded with its chunk.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        if (!type.isValid(blockState)) {
            throw new IllegalStateException("Invalid block entity state " + blockState + " at " + pos);
        }
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The host keeps a block entity while only its block's state changes, and hands it the new state. */
    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        this.removed = true;
    }

    /** The stand-in writes every block entity when its chunk unloads, so nothing needs marking. */
    public void setChanged() {
    }

    protected void saveAdditional(ValueOutput valueOutput) {
    }

    protected void loadAdditional(ValueInput valueInput) {
    }

    public JsonObject saveWithoutMetadata() {
        JsonObject data = new JsonObject();
        saveAdditional(new ValueOutput(data));
        return data;
    }

    public void loadWithComponents(ValueInput valueInput) {
        loadAdditional(valueInput);
    }
}
