package com.belvinia.caveblasters.block;

import com.belvinia.caveblasters.CaveBlasters;
import com.belvinia.caveblasters.CaveBlastersParticleTypes;
import com.belvinia.caveblasters.CaveBlastersSounds;
import com.belvinia.caveblasters.block.entity.ExplosiveStoneBlockEntity;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;

public class ExplosiveStoneBlock extends BaseEntityBlock {
    // Shared block metadata and visual states for explosive stone.
    public static final MapCodec<ExplosiveStoneBlock> CODEC = simpleCodec(ExplosiveStoneBlock::new);
    public static final BooleanProperty PRIMED = BooleanProperty.create("primed");
    public static final IntegerProperty CRACK_STAGE = IntegerProperty.create("crack_stage", 0, 5);
    /**
     * Must equal the number of values in CRACK_STAGE, which runs from 0 to 5.
     */
    public static final int CRACK_STAGE_COUNT = 6;
    public static final int CRACK_STAGE_MAX = CRACK_STAGE_COUNT - 1;
    public static final int EXPLOSION_DELAY_TICKS = 60;
    /**
     * 60 / 6 = 10 ticks for each crack frame.
     */
    public static final int CRACK_FRAME_TICKS = EXPLOSION_DELAY_TICKS / CRACK_STAGE_COUNT;

    // Blast-chain tuning knobs that decide delay, explosion size, and how far through rock we can trigger explosive stone.
    public static final int BLAST_CHAIN_DELAY_TICKS = 5; // Chain blasts trigger faster than manual primes.
    public static final float EXPLOSION_POWER = 5.0F;
    public static final float EXPLOSIVE_DEEPSLATE_EXPLOSION_POWER = 5.0F;
    public static final int BLAST_ACTIVATION_ROCK_STEPS = 6; // Allows explosive stone to trigger through up to 6 stone blocks.
    public static final int MAX_BLAST_ACTIVATIONS_PER_EXPLOSION = 8; // Caps hidden activations so chain reactions cannot snowball forever.
    public static final int MAX_CONNECTED_VEIN_ACTIVATIONS = 48; // Bounds connected same-block cascades so large packed veins still chain cleanly.

    private static final TagKey<Block> STONE_TIER_REPLACEABLES = TagKey.create(
            Registries.BLOCK,
            CaveBlasters.id("stone_tier_replaceables")
    );
    private static final TagKey<Block> DEEPSLATE_TIER_REPLACEABLES = TagKey.create(
            Registries.BLOCK,
            CaveBlasters.id("deepslate_tier_replaceables")
    );

    private record RockSearchNode(BlockPos pos, int rockSteps) {}
    private record ExplosionKey(ResourceKey<Level> dimension, BlockPos pos) {
        /**
         * Store an immutable copy so a mutable position passed in cannot later change a key
         * already held in the sets.
         */
        private ExplosionKey(ServerLevel level, BlockPos pos) {
            this(level.dimension(), pos.immutable());
        }
    }

    // Per-thread explosion state, plus shared sets of positions currently being removed or exploding.
    private static final ThreadLocal<BlockPos> EXPLODING = new ThreadLocal<>();
    private static final ThreadLocal<BlastActivationBudget> BLAST_ACTIVATION_BUDGET = new ThreadLocal<>();
    /**
     * Static and shared by every level and thread, which is why keys include the dimension and
     * every access synchronizes on the set.
     */
    private static final Set<ExplosionKey> SILENT_REMOVALS = new HashSet<>();
    private static final Set<ExplosionKey> ACTIVE_EXPLOSION_KEYS = new HashSet<>();
    // Small mutable budget object so nested helper methods can decrement one shared cap.
    private static final class BlastActivationBudget {
        private int remaining;

        private BlastActivationBudget(int remaining) {
            this.remaining = remaining;
        }
    }

    public ExplosiveStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState()
                .setValue(PRIMED, false)
                .setValue(CRACK_STAGE, 0));
    }

    @Override
    protected MapCodec<? extends ExplosiveStoneBlock> codec() {
        // Codec for this block type.
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Expose the block-state flags syncing explosive stone between server and client.
        builder.add(PRIMED, CRACK_STAGE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Keep the block on the normal block-model render path instead of entity or invisible rendering.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Attach one explosive-stone block entity instance per placed block.
        return new ExplosiveStoneBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only server levels tick explosive stone so blast scheduling stays server-authoritative.
        if (level.isClientSide()) {
            return null;
        }
        return createTickerHelper(blockEntityType, CaveBlasters.EXPLOSIVE_STONE_BE.get(), ExplosiveStoneBlockEntity::serverTick);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        // Players strip outer layers off explosive stone instead of mining it cleanly in one hit.
        if (level instanceof ServerLevel serverLevel && isSilentRemoval(serverLevel, pos)) {
            // Returning true lets a removal this block's own explosion started go through
            // untouched.
            return true;
        }
        // Primed stone cannot be broken.
        if (state.getValue(PRIMED)) {
            return false;
        }

        if (level.getBlockEntity(pos) instanceof ExplosiveStoneBlockEntity blockEntity) {
            // Strip one outer layer.
            if (!level.isClientSide()) {
                blockEntity.stripOuterLayer();
            }
            // Returning false keeps the block in place; the client returns false as well, so both
            // sides agree that it stays.
            return false;
        }
        return false;
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (state.getValue(PRIMED)) {
            // Zero progress means a primed block can never be mined.
            return 0.0F;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Suppress block drops when explosive stone is destroyed in a blast.
        return false;
    }

    // Whether this position is being removed by its own explosion and should not trigger follow-up handling.
    public static boolean isSilentRemoval(ServerLevel level, BlockPos pos) {
        synchronized (SILENT_REMOVALS) {
            return SILENT_REMOVALS.contains(new ExplosionKey(level, pos));
        }
    }

    /**
     * True while any explosive-stone detonation is running on the current thread, nested ones
     * included.
     */
    public static boolean isExplosiveStoneExplosionInProgress() {
        return EXPLODING.get() != null;
    }

    // central explosion logic: this is the entry point every prime timer or blast-triggered detonation funnels through.
    public static boolean explodeAt(ServerLevel level, BlockPos pos) {
        BlockPos immutablePos = pos.immutable();
        // Unloaded positions are refused instead of being read.
        if (!level.isLoaded(immutablePos)) {
            return false;
        }

        BlockState state = level.getBlockState(immutablePos);
        if (!(state.getBlock() instanceof ExplosiveStoneBlock)) {
            return false;
        }

        ExplosionKey activeKey = new ExplosionKey(level, immutablePos);
        // Guard against re-entrant chains trying to detonate the same block again while it is exploding.
        synchronized (ACTIVE_EXPLOSION_KEYS) {
            // add returns false when the key is already present, meaning this block is already
            // mid-detonation.
            if (!ACTIVE_EXPLOSION_KEYS.add(activeKey)) {
                return false;
            }
        }

        if (level.getBlockEntity(immutablePos) instanceof ExplosiveStoneBlockEntity blockEntity) {
            // Detonation happens now, so any pending countdown is stopped.
            blockEntity.cancelExplosionCountdown();
        }

        ExplosionKey removalKey = new ExplosionKey(level, immutablePos);
        // Mark the position so removal callbacks ignore the block's own removal.
        synchronized (SILENT_REMOVALS) {
            SILENT_REMOVALS.add(removalKey);
        }
        // Keep the outer position so that nested detonations on this thread restore it in the
        // finally block.
        BlockPos previousExploding = EXPLODING.get();
        EXPLODING.set(immutablePos);
        // Each explosion starts with a fresh activation cap.
        BLAST_ACTIVATION_BUDGET.set(new BlastActivationBudget(MAX_BLAST_ACTIVATIONS_PER_EXPLOSION));
        // Gather through-rock targets before removing the block and detonating, while the rock
        // between them is still intact; the blast would otherwise clear those paths before the
        // search runs.
        List<BlockPos> throughRockTargets = findExplosivesThroughRock(level, immutablePos);

        try {
            double explosionX = immutablePos.getX() + 0.5;
            double explosionY = immutablePos.getY() + 0.5;
            double explosionZ = immutablePos.getZ() + 0.5;
            // Power and the particle and sound choices come from the state captured before
            // removal.
            float explosionPower = getExplosionPower(state);
            // Remove the block first; nearby explosive stone is scheduled afterwards by the vein and through-rock passes.
            level.removeBlock(immutablePos, false);

            // Spawn an explosion with per-material particles and sound; power comes from getExplosionPower().
            level.explode(
                    null,
                    Explosion.getDefaultDamageSource(level, null),
                    null,
                    explosionX,
                    explosionY,
                    explosionZ,
                    explosionPower,
                    false,
                    Level.ExplosionInteraction.TNT,
                    CaveBlastersParticleTypes.smallExplosionFor(state),
                    CaveBlastersParticleTypes.largeExplosionFor(state),
                    WeightedList.of(),
                    CaveBlastersSounds.explosionFor(state)
            );
            // Connected explosive stone gets its own larger budget;
            // through-rock targets keep the tighter per-explosion budget afterward.
            BLAST_ACTIVATION_BUDGET.set(new BlastActivationBudget(MAX_CONNECTED_VEIN_ACTIVATIONS));
            // Once the crater exists, pull nearby explosive neighbors directly into the same chain.
            activateConnectedVeinBlocks(level, immutablePos);
            // Reset to the tighter cap so the vein pass using up its 48 cannot starve the
            // through-rock targets.
            BLAST_ACTIVATION_BUDGET.set(new BlastActivationBudget(MAX_BLAST_ACTIVATIONS_PER_EXPLOSION));
            // Through-rock activations are scheduled after the connected vein pass.
            activateThroughRockTargets(level, throughRockTargets);
            return true;
        } finally {
            EXPLODING.set(previousExploding);
            // Clear the budget so a later call on this thread outside explodeAt runs without a
            // cap.
            BLAST_ACTIVATION_BUDGET.remove();
            synchronized (SILENT_REMOVALS) {
                SILENT_REMOVALS.remove(removalKey);
            }
            synchronized (ACTIVE_EXPLOSION_KEYS) {
                ACTIVE_EXPLOSION_KEYS.remove(activeKey);
            }
        }
    }

    // Schedules explosive stone reachable from the origin through face-adjacent explosive stone.
    private static void activateConnectedVeinBlocks(ServerLevel level, BlockPos origin) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The origin has already been removed by this point, so it is seeded directly instead of
        // being tested as explosive stone.
        queue.add(origin.immutable());
        visited.add(origin.immutable());

        // The cap counts every visited position, including the origin and non-explosive
        // neighbours, and is checked once per dequeued node; one pass can add up to 6 more before
        // the check runs again.
        while (!queue.isEmpty() && visited.size() <= MAX_CONNECTED_VEIN_ACTIVATIONS) {
            BlockPos current = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (!visited.add(next.immutable())) {
                    continue;
                }
                if (!isExplosiveStone(level, next)) {
                    continue;
                }

                queue.add(next);
                if (!next.equals(origin)) {
                    tryScheduleBlastActivation(level, next);
                }
            }
        }
    }

    private static void activateThroughRockTargets(ServerLevel level, List<BlockPos> candidates) {
        BlastActivationBudget budget = BLAST_ACTIVATION_BUDGET.get();
        // Nothing to do without a budget, with it spent, or with no candidates.
        if (budget == null || budget.remaining <= 0 || candidates.isEmpty()) {
            return;
        }

        for (BlockPos candidate : candidates) {
            if (budget.remaining <= 0) {
                return;
            }
            tryScheduleBlastActivation(level, candidate);
        }
    }

    // BFS for explosive stone reachable through up to 6 stone- or deepslate-tier replaceable blocks, nearest first.
    private static List<BlockPos> findExplosivesThroughRock(ServerLevel level, BlockPos origin) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seenTargets = new HashSet<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<RockSearchNode> queue = new ArrayDeque<>();
        queue.add(new RockSearchNode(origin, 0));
        visited.add(origin.immutable());

        while (!queue.isEmpty()) {
            RockSearchNode current = queue.poll();
            // Nodes at the step limit still expand, so a target sitting behind exactly 6 rock
            // blocks is found; only nodes that reached 7 steps are dropped.
            if (current.rockSteps() > BLAST_ACTIVATION_ROCK_STEPS) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.pos().relative(direction);
                if (!visited.add(next.immutable())) {
                    continue;
                }

                if (isExplosiveStone(level, next)) {
                    // Only stone reached after at least one rock block counts here; stone touching
                    // the origin through explosive stone alone has zero rock steps and is left to
                    // the connected vein pass.
                    if (!next.equals(origin) && current.rockSteps() > 0 && seenTargets.add(next.immutable())) {
                        found.add(next.immutable());
                    }
                    // Permit explosive stone in the search path.
                    queue.add(new RockSearchNode(next.immutable(), current.rockSteps()));
                    continue;
                }

                if (canChainThrough(level, next)) {
                    queue.add(new RockSearchNode(next.immutable(), current.rockSteps() + 1));
                }
            }
        }

        // Nearest first by squared distance, so the 8-activation budget goes to the closest
        // targets; a target 3 blocks away along one axis sorts at 9, before one at 2,2,2 (12).
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
        return found;
    }

    private static boolean tryScheduleBlastActivation(ServerLevel level, BlockPos pos) {
        BlastActivationBudget budget = BLAST_ACTIVATION_BUDGET.get();
        // With no budget set on this thread, as happens for calls from onBlockExploded outside
        // explodeAt, scheduling is not capped.
        if (budget != null && budget.remaining <= 0) {
            return false;
        }
        // These blocks stay tagged as "silent removals" while the parent explosion is clearing them.
        if (isSilentRemoval(level, pos)) {
            return false;
        }

        if (level.getBlockEntity(pos) instanceof ExplosiveStoneBlockEntity blockEntity) {
            blockEntity.scheduleBlastTriggeredExplosion();
            if (budget != null) {
                // Budget is spent only when an activation is actually scheduled; silent removals
                // and positions without the block entity cost nothing.
                budget.remaining--;
            }
            return true;
        }
        return false;
    }

    private static boolean canChainThrough(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Either tag lets the through-rock search pass this block.
        return state.is(STONE_TIER_REPLACEABLES) || state.is(DEEPSLATE_TIER_REPLACEABLES);
    }

    private static boolean isExplosiveStone(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof ExplosiveStoneBlock;
    }

    private static float getExplosionPower(BlockState state) {
        if (state.is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            return EXPLOSIVE_DEEPSLATE_EXPLOSION_POWER;
        }
        return EXPLOSION_POWER;
    }

    @Override
    public void onBlockExploded(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion) {
        // Ignore the block's own removal; otherwise schedule a blast-triggered explosion.
        if (isSilentRemoval(level, pos)) {
            return;
        }

        if (!(level.getBlockEntity(pos) instanceof ExplosiveStoneBlockEntity)) {
            return;
        }

        tryScheduleBlastActivation(level, pos);
    }
}
