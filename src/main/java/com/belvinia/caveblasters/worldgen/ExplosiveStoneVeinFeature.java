/*
 * Places one vein of explosive stone as a bridge through solid rock, linking two separate cave
 * openings. `place` first applies a rarity roll, a scan of the origin chunk for existing vein
 * blocks, and random sampling for nearby cave air. It then collects mouth candidates around the
 * origin, which are replaceable blocks beside cave air below the surface. It shuffles them and
 * tries up to eight as starts. From a start, a breadth-first search through unexposed rock finds
 * distant end mouths that sit in another air region, and the route is a random entry segment plus
 * an A* path. The route is thinned to a block set before writing, and a thread-local
 * surface-height cache lives only for the duration of `place`.
 */
package com.belvinia.caveblasters.worldgen;

import com.belvinia.caveblasters.block.ExplosiveStoneBlock;
import com.belvinia.caveblasters.config.CaveBlastersConfig;
import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.material.Fluids;

public class ExplosiveStoneVeinFeature extends Feature<ExplosiveStoneVeinConfiguration> {
    /**
     * Half-width of the square around the origin that is scanned for mouths and sampled for cave
     * air, giving 29 columns along each horizontal axis.
     */
    private static final int HORIZONTAL_SEARCH_RADIUS = 14;
    /**
     * Horizontal reach of the coarse, every-fourth-block spacing scan that runs beyond the dense
     * near scan.
     */
    private static final int MIN_SPACING_HORIZONTAL = 22;
    private static final int MIN_SPACING_VERTICAL = 20;
    /**
     * Half-width of the dense spacing cube, so that scan reads 25 × 25 × 25 = 15625 positions.
     */
    private static final int MIN_SPACING_NEAR_SCAN = 12;
    /**
     * Air, water or lava counts as cave air only when its column's WORLD_SURFACE height is at
     * least this far above it, for example surface 64 and y 60.
     */
    private static final int MIN_DEPTH_BELOW_SURFACE_FOR_AIR = 4;
    /**
     * Minimum count of replaceable, unexposed blocks behind a mouth along its inward direction;
     * shallower mouths are never collected or used.
     */
    private static final int MIN_INWARD_DEPTH_FOR_MOUTH = 8;
    private static final int BRIDGE_PLACEMENT_PASSES = 1;
    private static final int BRIDGE_START_ATTEMPTS = 8;
    /**
     * Number of random positions probed for cave air before the whole placement is abandoned.
     */
    private static final int CAVE_POTENTIAL_SAMPLES = 10;
    /**
     * The mouth scan visits every second y level, halving the vertical reads.
     */
    private static final int MOUTH_SEARCH_Y_STRIDE = 2;
    /**
     * The end search only considers blocks at least this many breadth-first steps from the start
     * mouth.
     */
    private static final int BRIDGE_MIN_END_DISTANCE = 22;
    /**
     * Minimum Manhattan distance between the air blocks in front of the start and end mouths.
     */
    private static final int BRIDGE_MIN_CAVE_AIR_DISTANCE = 18;
    private static final int BRIDGE_MIN_MOUTH_DISTANCE = 24;
    /**
     * With the next constant, this rejects ends that are both closer than 14 horizontally and
     * closer than 12 vertically, treating them as the same room.
     */
    private static final int BRIDGE_MIN_HORIZONTAL_AIR_SEPARATION = 14;
    private static final int BRIDGE_MIN_VERTICAL_SEPARATION_IN_SAME_ROOM = 12;
    /**
     * Manhattan radius of each local cave-air flood fill; the fill can include blocks one step
     * beyond it.
     */
    private static final int BRIDGE_LOCAL_CAVE_AIR_SEARCH_LIMIT = 20;
    /**
     * An end's air block must be at least this far, by Manhattan distance, from every block of the
     * start's air region.
     */
    private static final int BRIDGE_LOCAL_CAVE_AIR_CLEARANCE = 10;
    /**
     * A route needs at least this many level steps that change x or z.
     */
    private static final int BRIDGE_MIN_HORIZONTAL_ROCK_STEPS = 6;
    private static final int BRIDGE_HORIZONTAL_STEP_COST = 1;
    /**
     * Vertical moves cost 4 or 5 against 1 or 2 for horizontal ones, so A* prefers flat routes.
     * The heuristic's vertical weight of 2 stays below either real cost.
     */
    private static final int BRIDGE_VERTICAL_STEP_COST = 4;
    private static final int BRIDGE_VERTICAL_HEURISTIC_WEIGHT = 2;
    /**
     * The entry segment takes between 6 and 10 steps into the wall, both bounds inclusive, and it
     * stops early at rock it cannot use.
     */
    private static final int BRIDGE_MIN_ENTRY_DEPTH = 6;
    private static final int BRIDGE_MAX_ENTRY_DEPTH = 10;
    private static final int BRIDGE_END_ATTEMPTS = 10;
    /**
     * Caps the nodes enqueued by the end search, bounding its work no matter how large the rock
     * mass is.
     */
    private static final int BRIDGE_BFS_NODE_LIMIT = 8192;
    private static final int BRIDGE_MAX_END_CANDIDATES = 12;
    /**
     * Caps the nodes A* closes, after which the route attempt returns null.
     */
    private static final int BRIDGE_ASTAR_EXPANSION_LIMIT = 2048;
    /**
     * Chunk radius around a WorldGenRegion center, giving a 3×3 chunk window for every read and
     * write.
     */
    private static final int BRIDGE_CHUNK_RADIUS = 1;
    /**
     * The mouth scan stops once this many candidates exist. Because it checks only after each air
     * block, it can end with up to 29.
     */
    private static final int MAX_MOUTH_CANDIDATES = 24;
    /**
     * Set for the duration of one `place` call on the calling thread, so heightmap queries made
     * during that call are memoized per column.
     */
    private final ThreadLocal<SurfaceHeightCache> surfaceHeightCache = new ThreadLocal<>();

    public ExplosiveStoneVeinFeature(Codec<ExplosiveStoneVeinConfiguration> codec) {
        super(codec);
    }

    /**
     * Applies each cheap filter before the costly scans and returns true as soon as one start
     * mouth yields a written bridge. The random source is shared by every step, so the outcome
     * also depends on how many values earlier filters consumed.
     */
    @Override
    public boolean place(FeaturePlaceContext<ExplosiveStoneVeinConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ExplosiveStoneVeinConfiguration config = context.config();
        BlockPos origin = context.origin();

        // Passes with probability 1 in the configured rarity; a rarity of 1 always passes.
        if (random.nextInt(CaveBlastersConfig.getVeinSpawnRarity()) != 0) {
            return false;
        }

        // Allows at most one vein per chunk by rejecting placement when any vein block already
        // sits in the origin's chunk within the configured y range.
        if (originChunkHasVein(level, origin, config)) {
            return false;
        }

        // Ten random probes only; a cave missed by every probe skips this origin even if mouths
        // exist.
        if (!hasNearbyCavePotential(level, origin, config, random)) {
            return false;
        }

        // Installed before the mouth search, which calls `isBelowSurface` for thousands of blocks.
        // It is removed in finally so a reused thread never reads heights from another level or
        // chunk.
        surfaceHeightCache.set(new SurfaceHeightCache(level));
        try {
            List<MouthCandidate> wallMouths = new ArrayList<>();
            List<MouthCandidate> floorMouths = new ArrayList<>();
            List<MouthCandidate> ceilingMouths = new ArrayList<>();
            findCaveMouths(level, origin, config, wallMouths, floorMouths, ceilingMouths);

            if (wallMouths.isEmpty() && floorMouths.isEmpty() && ceilingMouths.isEmpty()) {
                return false;
            }

            // Wall, floor and ceiling mouths are merged, and the shuffle below sets the order in
            // which they are tried.
            List<MouthCandidate> startMouths = new ArrayList<>(wallMouths.size() + floorMouths.size() + ceilingMouths.size());
            startMouths.addAll(wallMouths);
            startMouths.addAll(floorMouths);
            startMouths.addAll(ceilingMouths);

            // At most eight starts are tried, for example three when only three mouths were found.
            int attempts = Math.min(startMouths.size(), BRIDGE_START_ATTEMPTS);
            for (int pass = 0; pass < BRIDGE_PLACEMENT_PASSES; pass++) {
                shuffleMouths(startMouths, random);
                for (int i = 0; i < attempts; i++) {
                    // Each attempt re-checks the mouth, because a bridge written by an earlier
                    // call may now be nearby.
                    if (tryPlaceBridgeFromMouth(level, startMouths.get(i), random, config, origin)) {
                        return true;
                    }
                }
            }

            return false;
        } finally {
            // Runs on every return path, including the early true from the loop.
            surfaceHeightCache.remove();
        }
    }

    /**
     * Scans every column of the 16×16 chunk over the full configured y range and stops at the
     * first vein block found.
     */
    private boolean originChunkHasVein(WorldGenLevel level, BlockPos origin, ExplosiveStoneVeinConfiguration config) {
        // The shift pair floors to the chunk's minimum coordinate, including for negative values:
        // x = -5 gives -16.
        int chunkMinX = (origin.getX() >> 4) << 4;
        int chunkMinZ = (origin.getZ() >> 4) << 4;

        for (int x = chunkMinX; x < chunkMinX + 16; x++) {
            for (int z = chunkMinZ; z < chunkMinZ + 16; z++) {
                for (int y = config.minY(); y <= config.maxY(); y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).getBlock() instanceof ExplosiveStoneBlock) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Each probe picks a column within ±14 of the origin and a y in the inclusive range minY to
     * maxY. It succeeds on the first probe that lands in cave air at least four blocks below the
     * surface.
     */
    private boolean hasNearbyCavePotential(WorldGenLevel level, BlockPos origin, ExplosiveStoneVeinConfiguration config, RandomSource random) {
        int centerX = origin.getX();
        int centerZ = origin.getZ();

        for (int sample = 0; sample < CAVE_POTENTIAL_SAMPLES; sample++) {
            int dx = random.nextInt(HORIZONTAL_SEARCH_RADIUS * 2 + 1) - HORIZONTAL_SEARCH_RADIUS;
            int dz = random.nextInt(HORIZONTAL_SEARCH_RADIUS * 2 + 1) - HORIZONTAL_SEARCH_RADIUS;
            int y = config.minY() + random.nextInt(config.maxY() - config.minY() + 1);
            BlockPos pos = new BlockPos(centerX + dx, y, centerZ + dz);

            if (isCaveAir(level, pos) && isBelowSurface(level, pos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rejects a start whose block is no longer replaceable, whose recorded depth is under eight,
     * or which lies near an existing vein, before running the costly bridge search.
     */
    private boolean tryPlaceBridgeFromMouth(WorldGenLevel level, MouthCandidate mouth, RandomSource random,
                                            ExplosiveStoneVeinConfiguration config, BlockPos origin) {
        if (!canReplace(level, mouth.pos(), config)) {
            return false;
        }

        if (mouth.inwardDepth() < MIN_INWARD_DEPTH_FOR_MOUTH) {
            return false;
        }

        if (isTooCloseToExistingVein(level, mouth.pos())) {
            return false;
        }

        return tryPlaceBridgeVein(level, mouth, random, config, origin);
    }

    /**
     * Tries up to ten end candidates in score order. A candidate is skipped unless its route fits
     * the configured length bounds, stays valid rock, has enough horizontal span and stays inside
     * the chunk window. Its thinned block set must also be large enough, expose at most two blocks
     * to caves, and keep both mouths facing air.
     */
    private boolean tryPlaceBridgeVein(WorldGenLevel level, MouthCandidate start, RandomSource random,
                                       ExplosiveStoneVeinConfiguration config, BlockPos origin) {
        // The air block directly in front of the mouth, which is the opposite of its inward
        // direction.
        BlockPos startAir = start.pos().relative(start.intoWall().getOpposite());
        // The start's connected cave air is computed once here and reused to test every end
        // candidate.
        Set<Long> startLocalCaveAir = buildCaveAirRegion(level, startAir, BRIDGE_LOCAL_CAVE_AIR_SEARCH_LIMIT);

        List<BridgeEndCandidate> ends = findBridgeEndCandidates(level, start, config, startLocalCaveAir);
        if (ends.isEmpty()) {
            return false;
        }

        // Sorting puts wide, flat ends first, so the ten tried candidates favour horizontal
        // bridges.
        prioritizeHorizontalBridgeEnds(ends, start);

        // An end that duplicates the start or lies near an existing vein is still counted against
        // these ten attempts.
        int attempts = Math.min(ends.size(), BRIDGE_END_ATTEMPTS);
        for (int i = 0; i < attempts; i++) {
            BridgeEndCandidate end = ends.get(i);
            // This vein check runs again here, because the end search does not consider vein
            // spacing.
            if (end.pos().equals(start.pos()) || isTooCloseToExistingVein(level, end.pos())) {
                continue;
            }

            List<BlockPos> path = buildBridgePath(level, start, end, random, config, origin);
            // The length bounds are checked before the costlier per-block checks below.
            if (path == null || path.size() < config.resolvedMinPathLength() || path.size() > config.resolvedMaxPathLength()) {
                continue;
            }

            if (!isValidBridgePath(level, path, start, end, config)) {
                continue;
            }

            if (!hasMinimumHorizontalRockSpan(path)) {
                continue;
            }

            if (!isPathWithinBridgeBounds(level, path)) {
                continue;
            }

            // The randomized thinning can drop below the configured minimum, so the count is
            // checked again after it.
            LinkedHashSet<BlockPos> positions = buildBridgeBlockPositions(path, random);
            if (positions.size() < config.resolvedMinPlacedBlocks()) {
                continue;
            }

            // Usually only the two mouth blocks touch cave air, so more than two exposed blocks
            // means the bridge would show inside a cave.
            if (countExposedBlocks(level, positions) > 2) {
                continue;
            }

            // Both mouths must still face cave air on their own outward side, so each end of the
            // bridge is visible from a cave.
            Direction startCaveFacing = start.intoWall().getOpposite();
            Direction endCaveFacing = end.intoWall().getOpposite();
            if (!isExposedToCave(level, start.pos(), startCaveFacing) || !isExposedToCave(level, end.pos(), endCaveFacing)) {
                continue;
            }

            // Blocks that are no longer replaceable are skipped rather than aborting. One
            // successful write is enough to report success, even when others fail.
            boolean placedAny = false;
            for (BlockPos pos : positions) {
                if (!canReplace(level, pos, config)) {
                    continue;
                }
                if (tryPlaceBridgeBlock(level, pos, config)) {
                    placedAny = true;
                }
            }

            if (placedAny) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs a breadth-first search from the start mouth that only grows through replaceable rock
     * with no cave-air neighbour. Reached blocks that touch cave air are tested as end mouths but
     * never enqueued, so the search hugs cave boundaries without entering caves.
     */
    private List<BridgeEndCandidate> findBridgeEndCandidates(WorldGenLevel level, MouthCandidate start,
                                                             ExplosiveStoneVeinConfiguration config,
                                                             Set<Long> startLocalCaveAirRegion) {
        int maxSearchDistance = config.resolvedMaxBridgeSearchDistance();
        Map<BlockPos, Integer> distance = new HashMap<>();
        List<BridgeEndCandidate> ends = new ArrayList<>();
        Set<Long> seenEnds = new HashSet<>();
        int exploredNodes = 0;

        BlockPos startPos = start.pos();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(startPos);
        distance.put(startPos, 0);

        // Stops at the node cap, at twelve ends, or when the queue empties.
        while (!queue.isEmpty() && exploredNodes < BRIDGE_BFS_NODE_LIMIT && ends.size() < BRIDGE_MAX_END_CANDIDATES) {
            BlockPos current = queue.poll();
            int currentDistance = distance.get(current);
            // Nodes at the maximum distance are dequeued but not expanded, so ends can be found up
            // to exactly that distance.
            if (currentDistance >= maxSearchDistance) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                // Only enqueued nodes enter the distance map. An exposed block can therefore be
                // reached again from other neighbours, and seenEnds removes the duplicates.
                if (distance.containsKey(next) || !canAccessForBridge(level, next)) {
                    continue;
                }

                int nextDistance = currentDistance + 1;
                // The start block is enqueued despite being exposed, so this excludes it
                // explicitly.
                if (nextDistance >= BRIDGE_MIN_END_DISTANCE && !next.equals(startPos) && isExposedToAnyCave(level, next)) {
                    MouthCandidate endMouth = findMouthAtIfValid(level, next, config);
                    if (endMouth != null && isValidBridgeEnd(level, start, endMouth, startLocalCaveAirRegion)) {
                        // The same rock block may qualify once per facing, so the key combines
                        // position and inward direction.
                        long endKey = encodeMouthKey(endMouth.pos(), endMouth.intoWall());
                        if (seenEnds.add(endKey)) {
                            ends.add(new BridgeEndCandidate(endMouth.pos(), endMouth.intoWall()));
                        }
                    }
                }

                // Only rock that is replaceable and unexposed carries the search onward.
                if (canReplace(level, next, config) && !isExposedToAnyCave(level, next)) {
                    distance.put(next, nextDistance);
                    queue.add(next);
                    exploredNodes++;
                }
            }
        }

        return ends;
    }

    /**
     * Flood-fills accessible cave air below the surface, starting from a seed that is added
     * without checks. Blocks farther than searchLimit are kept but not expanded, so with a limit
     * of 20 the region can reach Manhattan distance 21.
     */
    private Set<Long> buildCaveAirRegion(WorldGenLevel level, BlockPos startAir, int searchLimit) {
        Set<Long> region = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(startAir);
        region.add(startAir.asLong());

        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            // The distance is measured from the seed rather than counted in steps, so a winding
            // cave is cut off by straight-line Manhattan reach.
            if (current.distManhattan(startAir) > searchLimit) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (region.contains(next.asLong())) {
                    continue;
                }

                // Any failing test blocks further spread through that neighbour, so near-surface
                // air splits regions.
                if (!canAccessForBridge(level, next) || !isCaveAir(level, next) || !isBelowSurface(level, next, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
                    continue;
                }

                region.add(next.asLong());
                queue.add(next);
            }
        }

        return region;
    }

    /**
     * Rejects ends that repeat the start, lie too close by Manhattan distance, sit in the same
     * room by the separation pair, share air with the start region, or lie within ten blocks of
     * it. The checks are ordered from cheapest to costliest.
     */
    private boolean isValidBridgeEnd(WorldGenLevel level, MouthCandidate start, MouthCandidate end,
                                     Set<Long> startLocalCaveAirRegion) {
        if (start.pos().equals(end.pos())) {
            return false;
        }

        // Uses the mouth blocks themselves; the next check uses the air blocks in front of them.
        if (start.pos().distManhattan(end.pos()) < BRIDGE_MIN_MOUTH_DISTANCE) {
            return false;
        }

        BlockPos startAir = start.pos().relative(start.intoWall().getOpposite());
        BlockPos endAir = end.pos().relative(end.intoWall().getOpposite());
        // Example: start air at (0,10,0) and end air at (10,20,0) gives 20, so it passes here, yet
        // the same-room test below rejects it with horizontal 10 and vertical 10.
        if (startAir.distManhattan(endAir) < BRIDGE_MIN_CAVE_AIR_DISTANCE) {
            return false;
        }

        // Horizontal distance ignores y, so caves stacked directly above each other are judged
        // mainly by their vertical gap.
        int horizontalSeparation = horizontalManhattan(startAir, endAir);
        int verticalSeparation = Math.abs(startAir.getY() - endAir.getY());
        if (horizontalSeparation < BRIDGE_MIN_HORIZONTAL_AIR_SEPARATION
                && verticalSeparation < BRIDGE_MIN_VERTICAL_SEPARATION_IN_SAME_ROOM) {
            return false;
        }

        // An end in the same connected air as the start would only bridge a single cave.
        if (startLocalCaveAirRegion.contains(endAir.asLong())) {
            return false;
        }

        // 20 × 2 + 10 = 50. Regions reaching at most 21 from their seeds cannot share a block when
        // the seeds are 50 or more apart horizontally, so the second flood fill is skipped then.
        int overlapSkipHorizontal = BRIDGE_LOCAL_CAVE_AIR_SEARCH_LIMIT * 2 + BRIDGE_LOCAL_CAVE_AIR_CLEARANCE;
        if (horizontalSeparation < overlapSkipHorizontal) {
            Set<Long> endLocalCaveAirRegion = buildCaveAirRegion(level, endAir, BRIDGE_LOCAL_CAVE_AIR_SEARCH_LIMIT);
            if (caveAirRegionsOverlap(startLocalCaveAirRegion, endLocalCaveAirRegion)) {
                return false;
            }
        }

        // Catches ends whose air is not reached by the start fill but still sits within ten blocks
        // of it.
        return !isCaveAirNearRegion(endAir, startLocalCaveAirRegion, BRIDGE_LOCAL_CAVE_AIR_CLEARANCE);
    }

    /**
     * Sorts in place with the highest score first by swapping the comparator's arguments.
     */
    private void prioritizeHorizontalBridgeEnds(List<BridgeEndCandidate> ends, MouthCandidate start) {
        BlockPos startAir = start.pos().relative(start.intoWall().getOpposite());
        ends.sort((left, right) -> Double.compare(bridgeEndHorizontalScore(right, startAir),
                                                  bridgeEndHorizontalScore(left, startAir)));
    }

    /**
     * Horizontal distance counts double and vertical costs 0.75 per block. Horizontal 20 with
     * vertical 8 scores 34, beating horizontal 12 with vertical 0, which scores 24.
     */
    private double bridgeEndHorizontalScore(BridgeEndCandidate end, BlockPos startAir) {
        BlockPos endAir = end.pos().relative(end.intoWall().getOpposite());
        int horizontal = horizontalManhattan(startAir, endAir);
        int vertical = Math.abs(startAir.getY() - endAir.getY());
        return horizontal * 2.0D - vertical * 0.75D;
    }

    /**
     * Counts consecutive path pairs at the same y that differ in x or z.
     */
    private boolean hasMinimumHorizontalRockSpan(List<BlockPos> path) {
        int horizontalSteps = 0;
        for (int i = 1; i < path.size(); i++) {
            BlockPos previous = path.get(i - 1);
            BlockPos current = path.get(i);
            // Entry-segment bends always change y or move diagonally across two axes, so bends
            // never add to this count.
            if (previous.getY() != current.getY()) {
                continue;
            }
            if (previous.getX() != current.getX() || previous.getZ() != current.getZ()) {
                horizontalSteps++;
            }
        }
        return horizontalSteps >= BRIDGE_MIN_HORIZONTAL_ROCK_STEPS;
    }

    private int horizontalManhattan(BlockPos from, BlockPos to) {
        return Math.abs(from.getX() - to.getX()) + Math.abs(from.getZ() - to.getZ());
    }

    /**
     * Reports true on the first packed position of the second set that also appears in the first.
     */
    private boolean caveAirRegionsOverlap(Set<Long> first, Set<Long> second) {
        for (long packed : second) {
            if (first.contains(packed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear in the region's size. It returns true as soon as any region block is closer than
     * minClearance to the end air.
     */
    private boolean isCaveAirNearRegion(BlockPos endAir, Set<Long> region, int minClearance) {
        for (long packed : region) {
            if (BlockPos.of(packed).distManhattan(endAir) < minClearance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the entry segment with the A* route from the entry's tip to the end mouth. The route's
     * first element equals the tip, so it is skipped, and repeated last positions are dropped.
     */
    private List<BlockPos> buildBridgePath(WorldGenLevel level, MouthCandidate start, BridgeEndCandidate end,
                                           RandomSource random, ExplosiveStoneVeinConfiguration config, BlockPos origin) {
        List<BlockPos> entry = buildBridgeEntrySegment(level, start, random, config);
        if (entry == null || entry.isEmpty()) {
            return null;
        }

        BlockPos entryTip = entry.get(entry.size() - 1);
        // A* starts at the entry tip rather than the mouth, so the entry's random bends always
        // remain in the bridge.
        List<BlockPos> tail = findPathThroughRock(level, entryTip, end.pos(), config, random, origin);
        if (tail == null || tail.isEmpty()) {
            return null;
        }

        List<BlockPos> path = new ArrayList<>(entry);
        // Index 1 onward, because index 0 of the tail is the entry tip already in the path.
        for (int i = 1; i < tail.size(); i++) {
            BlockPos next = tail.get(i);
            if (!path.get(path.size() - 1).equals(next)) {
                path.add(next);
            }
        }
        return path;
    }

    /**
     * Keeps both ends and randomly drops middle positions to form short clusters. It then refills
     * so no run of unplaced positions ends farther than Manhattan 1 from the last kept block. The
     * LinkedHashSet keeps path order and drops repeats.
     */
    private LinkedHashSet<BlockPos> buildBridgeBlockPositions(List<BlockPos> path, RandomSource random) {
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        int size = path.size();
        if (size == 0) {
            return positions;
        }
        if (size == 1) {
            positions.add(path.getFirst());
            return positions;
        }

        // One flag per path index, with both ends forced on.
        boolean[] place = new boolean[size];
        place[0] = true;
        place[size - 1] = true;

        // Starts at 1 to count the forced first block, so the first middle position can already be
        // cut after one more placement.
        int clusterLength = 1;
        for (int i = 1; i < size - 1; i++) {
            // Once a run of placed blocks reaches two, there is a 35% chance to break it.
            // Otherwise a position is placed with 72% chance, and a miss also resets the run.
            if (clusterLength >= 2 && random.nextFloat() < 0.35F) {
                clusterLength = 0;
            } else if (random.nextFloat() < 0.72F) {
                place[i] = true;
                clusterLength++;
            } else {
                clusterLength = 0;
            }
        }

        // Example: flags T F F T become T F T T, because index 2 is Manhattan 2 from index 0. Any
        // gap is at most one position, and a diagonal bend is always filled.
        int lastPlacedIndex = 0;
        for (int i = 1; i < size; i++) {
            if (place[i]) {
                if (path.get(i).distManhattan(path.get(lastPlacedIndex)) > 1) {
                    place[i] = true;
                }
                lastPlacedIndex = i;
            } else if (path.get(i).distManhattan(path.get(lastPlacedIndex)) > 1) {
                place[i] = true;
                lastPlacedIndex = i;
            }
        }

        // Immutable copies are stored so the set does not hold positions that could change later.
        for (int i = 0; i < size; i++) {
            if (place[i]) {
                positions.add(path.get(i).immutable());
            }
        }
        return positions;
    }

    /**
     * Walks from the start mouth in its inward direction for a random depth. After the first step,
     * each step has a 30% chance to try a diagonal move of one forward plus one lateral, taken
     * only if that block is valid. Otherwise it steps straight, stopping at the first invalid
     * block.
     */
    private List<BlockPos> buildBridgeEntrySegment(WorldGenLevel level, MouthCandidate start, RandomSource random,
                                                   ExplosiveStoneVeinConfiguration config) {
        List<BlockPos> segment = new ArrayList<>();
        segment.add(start.pos());

        BlockPos cursor = start.pos();
        Direction intoWall = start.intoWall();
        // Inclusive bounds, so the depth is one of 6 through 10.
        int depth = Mth.randomBetweenInclusive(random, BRIDGE_MIN_ENTRY_DEPTH, BRIDGE_MAX_ENTRY_DEPTH);

        for (int step = 0; step < depth; step++) {
            // The first step is always straight, so the block directly behind the mouth joins the
            // bridge when it is valid.
            if (step > 0 && random.nextFloat() < 0.30F) {
                List<Direction> laterals = getLateralDirections(intoWall);
                Direction lateral = laterals.get(random.nextInt(laterals.size()));
                BlockPos bent = cursor.relative(intoWall).relative(lateral);
                if (isValidBridgePathBlock(level, bent, config)) {
                    segment.add(bent.immutable());
                    cursor = bent;
                    continue;
                }
            }

            BlockPos forward = cursor.relative(intoWall);
            if (!isValidBridgePathBlock(level, forward, config)) {
                break;
            }
            segment.add(forward.immutable());
            cursor = forward;
        }

        // Null when not even one step into the wall succeeded. A partial walk shorter than the
        // drawn depth is still returned.
        return segment.size() >= 2 ? segment : null;
    }

    /**
     * A* through rock. Middle blocks must be replaceable and unexposed, while the target may touch
     * cave air because it is a mouth. A new random step cost is drawn for each relaxation, so
     * repeated calls explore different routes.
     */
    private List<BlockPos> findPathThroughRock(WorldGenLevel level, BlockPos from, BlockPos to,
                                               ExplosiveStoneVeinConfiguration config, RandomSource random, BlockPos origin) {
        // Stale queue entries are not removed. The closed set discards them when they are polled.
        PriorityQueue<AStarNode> open = new PriorityQueue<>();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> gScore = new HashMap<>();
        Set<BlockPos> closed = new HashSet<>();

        gScore.put(from, 0);
        open.add(new AStarNode(from, estimatePathCost(from, to)));

        int expansions = 0;
        while (!open.isEmpty() && expansions < BRIDGE_ASTAR_EXPANSION_LIMIT) {
            BlockPos current = open.poll().pos();
            // A position is expanded only once. The expansion counter rises only for positions
            // that are actually expanded.
            if (!closed.add(current)) {
                continue;
            }
            expansions++;

            if (current.equals(to)) {
                return reconstructPath(cameFrom, from, to);
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);

                if (!canAccessForBridge(level, next)) {
                    continue;
                }

                // The target mouth is exempt here because it is exposed by definition.
                if (!next.equals(to) && !isValidBridgePathBlock(level, next, config)) {
                    continue;
                }

                // The target only has to be replaceable.
                if (next.equals(to) && !canReplace(level, next, config)) {
                    continue;
                }

                // The jitter is 0 or 1, so a horizontal step costs 1 or 2 and a vertical step 4 or
                // 5.
                int stepCost = bridgeStepCost(direction, random);
                int tentativeG = gScore.get(current) + stepCost;
                // Missing nodes default to Integer.MAX_VALUE, so any finite cost is lower on first
                // sight.
                if (tentativeG >= gScore.getOrDefault(next, Integer.MAX_VALUE)) {
                    continue;
                }

                cameFrom.put(next, current);
                gScore.put(next, tentativeG);
                open.add(new AStarNode(next, tentativeG + estimatePathCost(next, to)));
            }
        }

        return null;
    }

    /**
     * Draws the jitter before checking the axis, so it consumes one random value for every
     * neighbour evaluated.
     */
    private int bridgeStepCost(Direction direction, RandomSource random) {
        int jitter = random.nextInt(2);
        if (direction.getAxis() == Direction.Axis.Y) {
            return BRIDGE_VERTICAL_STEP_COST + jitter;
        }
        return BRIDGE_HORIZONTAL_STEP_COST + jitter;
    }

    /**
     * Weighted Manhattan estimate: (3,4,0) away gives 3 + 4 × 2 = 11. Each axis weight is at most
     * the cheapest real step cost on that axis.
     */
    private int estimatePathCost(BlockPos from, BlockPos to) {
        int horizontal = Math.abs(from.getX() - to.getX()) + Math.abs(from.getZ() - to.getZ());
        int vertical = Math.abs(from.getY() - to.getY());
        return horizontal + vertical * BRIDGE_VERTICAL_HEURISTIC_WEIGHT;
    }

    /**
     * Follows the predecessor links back from the target. The origin has cost 0 and is never
     * relaxed again, so the chain ends there.
     */
    private List<BlockPos> reconstructPath(Map<BlockPos, BlockPos> cameFrom, BlockPos from, BlockPos to) {
        List<BlockPos> path = new ArrayList<>();
        BlockPos cursor = to;
        while (cursor != null) {
            path.add(cursor);
            cursor = cameFrom.get(cursor);
        }
        Collections.reverse(path);
        // Guards against a chain that does not lead back to the origin.
        if (path.isEmpty() || !path.get(0).equals(from)) {
            return null;
        }
        return path;
    }

    /**
     * Re-checks every route block except the two mouths, which are exposed on purpose.
     */
    private boolean isValidBridgePath(WorldGenLevel level, List<BlockPos> path, MouthCandidate start, BridgeEndCandidate end,
                                      ExplosiveStoneVeinConfiguration config) {
        BlockPos startPos = start.pos();
        BlockPos endPos = end.pos();

        for (BlockPos pos : path) {
            if (pos.equals(startPos) || pos.equals(endPos)) {
                continue;
            }
            if (!isValidBridgePathBlock(level, pos, config)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A route block must be replaceable and have no cave-air neighbour in any of the six
     * directions.
     */
    private boolean isValidBridgePathBlock(WorldGenLevel level, BlockPos pos, ExplosiveStoneVeinConfiguration config) {
        return canReplace(level, pos, config) && !isExposedToAnyCave(level, pos);
    }

    /**
     * Turns an exposed block reached by the end search into a mouth. It must be accessible, within
     * the y bounds, deep enough underground, replaceable, and exposed horizontally on at most one
     * side. It picks the deepest horizontal facing, falling back to a floor mouth, and never
     * returns a ceiling mouth.
     */
    private MouthCandidate findMouthAtIfValid(WorldGenLevel level, BlockPos pos, ExplosiveStoneVeinConfiguration config) {
        if (!canAccessForBridge(level, pos)) {
            return null;
        }

        if (pos.getY() < config.minY() || pos.getY() > config.maxY()) {
            return null;
        }

        if (!isUnderground(level, pos, config.minDepthBelowSurface())) {
            return null;
        }

        if (!canReplace(level, pos, config)) {
            return null;
        }

        // Blocks with air on two or more horizontal sides, such as corners or thin pillars, are
        // excluded.
        if (countHorizontalCaveExposures(level, pos) > 1) {
            return null;
        }

        Direction bestIntoWall = null;
        int bestDepth = 0;
        // The depth function returns -1 unless the depth is at least eight, so any positive depth
        // qualifies. Ties keep the facing seen first.
        for (Direction toCave : Direction.Plane.HORIZONTAL) {
            Direction intoWall = toCave.getOpposite();
            int depth = measureValidMouthDepth(level, pos, intoWall, config);
            if (depth > bestDepth) {
                bestDepth = depth;
                bestIntoWall = intoWall;
            }
        }

        // A wall facing wins over a floor facing whenever any horizontal facing qualifies.
        if (bestIntoWall != null) {
            return new MouthCandidate(pos.immutable(), bestIntoWall, bestDepth);
        }

        // A DOWN inward direction means the cave air is above. The extra test requires the block
        // below to be non-air.
        int floorDepth = measureValidMouthDepth(level, pos, Direction.DOWN, config);
        if (!isCaveAir(level, pos.relative(Direction.DOWN)) && floorDepth >= MIN_INWARD_DEPTH_FOR_MOUTH) {
            return new MouthCandidate(pos.immutable(), Direction.DOWN, floorDepth);
        }

        return null;
    }

    private boolean isPathWithinBridgeBounds(WorldGenLevel level, List<BlockPos> path) {
        for (BlockPos pos : path) {
            if (!canAccessForBridge(level, pos)) {
                return false;
            }
        }
        return true;
    }

    private boolean canAccessForBridge(WorldGenLevel level, BlockPos pos) {
        if (!isWithinBridgeChunkRadius(level, pos)) {
            return false;
        }
        return getBlockStateSafe(level, pos) != null;
    }

    private boolean canWriteBridgeBlock(WorldGenLevel level, BlockPos pos) {
        if (!isWithinBridgeChunkRadius(level, pos)) {
            return false;
        }
        return getBlockStateSafe(level, pos) != null;
    }

    /**
     * For a WorldGenRegion the window is the 3×3 chunks around its center. For example, with
     * center chunk x = 5, block x = 100 (chunk 6) is inside and x = 112 (chunk 7) is not.
     */
    private boolean isWithinBridgeChunkRadius(WorldGenLevel level, BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;

        if (level instanceof WorldGenRegion region) {
            ChunkPos center = region.getCenter();
            return Math.abs(chunkX - center.x()) <= BRIDGE_CHUNK_RADIUS
                    && Math.abs(chunkZ - center.z()) <= BRIDGE_CHUNK_RADIUS;
        }

        // Levels that are not regions fall back to whether the chunk is loaded.
        return level.hasChunk(chunkX, chunkZ);
    }

    /**
     * Returns null outside the chunk window or when the read throws a RuntimeException. Callers
     * treat null as not cave air, not replaceable and not accessible.
     */
    private BlockState getBlockStateSafe(WorldGenLevel level, BlockPos pos) {
        if (!isWithinBridgeChunkRadius(level, pos)) {
            return null;
        }

        try {
            return level.getBlockState(pos);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Re-reads the host block right before writing so the configuration can pick the replacement
     * state from the actual block and its y.
     */
    private boolean tryPlaceBridgeBlock(WorldGenLevel level, BlockPos pos, ExplosiveStoneVeinConfiguration config) {
        if (!canWriteBridgeBlock(level, pos)) {
            return false;
        }

        BlockState host = getBlockStateSafe(level, pos);
        if (host == null || !config.hostCanBeReplaced(host)) {
            return false;
        }

        try {
            // Flag 3 combines the block-update and client-notify flags of Minecraft's setBlock. A
            // RuntimeException during the write counts as not placed.
            level.setBlock(pos, config.blockStateForHost(host, pos.getY()), 3);
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * Returns the directions that are perpendicular in the sense used by the entry bends: a
     * horizontal inward direction bends up or down, and a vertical one bends to any horizontal
     * side.
     */
    private List<Direction> getLateralDirections(Direction intoWall) {
        List<Direction> lateral = new ArrayList<>(4);
        if (intoWall.getAxis().isVertical()) {
            lateral.add(Direction.NORTH);
            lateral.add(Direction.SOUTH);
            lateral.add(Direction.EAST);
            lateral.add(Direction.WEST);
        } else {
            lateral.add(Direction.UP);
            lateral.add(Direction.DOWN);
        }
        return lateral;
    }

    /**
     * Counts the set's blocks that touch cave air below the surface on any of their six sides.
     */
    private int countExposedBlocks(WorldGenLevel level, Set<BlockPos> positions) {
        int count = 0;
        for (BlockPos pos : positions) {
            if (isExposedToAnyCave(level, pos)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Visits 29 × 29 columns around the origin at every second y. It treats each cave-air block
     * below the surface as a possible mouth front and offers all six neighbours as mouths, with
     * the step direction as the inward direction.
     */
    private void findCaveMouths(WorldGenLevel level, BlockPos origin, ExplosiveStoneVeinConfiguration config,
                                List<MouthCandidate> wallMouths,
                                List<MouthCandidate> floorMouths,
                                List<MouthCandidate> ceilingMouths) {
        Set<Long> seen = new HashSet<>();
        int centerX = origin.getX();
        int centerZ = origin.getZ();
        int yMin = config.minY();
        int yMax = config.maxY();

        for (int dx = -HORIZONTAL_SEARCH_RADIUS; dx <= HORIZONTAL_SEARCH_RADIUS; dx++) {
            for (int dz = -HORIZONTAL_SEARCH_RADIUS; dz <= HORIZONTAL_SEARCH_RADIUS; dz++) {
                // With the x loop outermost, an early cap leaves candidates gathered from the
                // low-x side of the square.
                for (int y = yMin; y <= yMax; y += MOUTH_SEARCH_Y_STRIDE) {
                    BlockPos airPos = new BlockPos(centerX + dx, y, centerZ + dz);
                    if (!isCaveAir(level, airPos) || !isBelowSurface(level, airPos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
                        continue;
                    }

                    // The shared seen set stops the same rock and facing from being added twice
                    // when reached from different air blocks.
                    for (Direction intoWall : Direction.values()) {
                        BlockPos rockPos = airPos.relative(intoWall);
                        tryCollectMouthAt(level, rockPos, intoWall, config, wallMouths, floorMouths, ceilingMouths, seen);
                    }

                    // The cap is checked after all six neighbours of one air block, so it can be
                    // passed by up to five.
                    if (wallMouths.size() + floorMouths.size() + ceilingMouths.size() >= MAX_MOUTH_CANDIDATES) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Validates a rock block and then files it by facing. UP means the rock is a ceiling and a
     * horizontal facing means a wall. DOWN means a floor, but only when the block below is not
     * cave air.
     */
    private void tryCollectMouthAt(WorldGenLevel level, BlockPos pos, Direction intoWall, ExplosiveStoneVeinConfiguration config,
                                   List<MouthCandidate> wallMouths,
                                   List<MouthCandidate> floorMouths,
                                   List<MouthCandidate> ceilingMouths,
                                   Set<Long> seen) {
        if (pos.getY() < config.minY() || pos.getY() > config.maxY()) {
            return;
        }

        if (!isUnderground(level, pos, config.minDepthBelowSurface())) {
            return;
        }

        BlockPos caveAirPos = pos.relative(intoWall.getOpposite());
        if (!isCaveAir(level, caveAirPos)) {
            return;
        }

        int depth = measureValidMouthDepth(level, pos, intoWall, config);
        if (depth < MIN_INWARD_DEPTH_FOR_MOUTH) {
            return;
        }

        long key = encodeMouthKey(pos, intoWall);
        if (!seen.add(key)) {
            return;
        }

        // The seen key is recorded before classification, so a DOWN candidate rejected below is
        // never offered again for that facing.
        if (intoWall == Direction.UP) {
            ceilingMouths.add(new MouthCandidate(pos.immutable(), intoWall, depth));
            return;
        }

        if (intoWall.getAxis().isHorizontal()) {
            wallMouths.add(new MouthCandidate(pos.immutable(), intoWall, depth));
            return;
        }

        if (intoWall == Direction.DOWN && !isCaveAir(level, pos.relative(Direction.DOWN))) {
            floorMouths.add(new MouthCandidate(pos.immutable(), intoWall, depth));
        }
    }

    /**
     * Multiplies the packed position by 10 and adds the direction ordinal, which is 0 to 5, so
     * each facing of one block gets its own key.
     */
    private long encodeMouthKey(BlockPos pos, Direction intoWall) {
        return pos.asLong() * 10L + intoWall.ordinal();
    }

    /**
     * Returns -1 or a depth of at least eight. The mouth must be replaceable, face cave air at
     * least four below the surface, and touch at most one horizontal cave. The block behind it
     * must be replaceable, and enough unexposed rock must lie inward.
     */
    private int measureValidMouthDepth(WorldGenLevel level, BlockPos pos, Direction intoWall,
                                       ExplosiveStoneVeinConfiguration config) {
        if (!canReplace(level, pos, config)) {
            return -1;
        }

        BlockPos caveAirPos = pos.relative(intoWall.getOpposite());
        if (!isCaveAir(level, caveAirPos)) {
            return -1;
        }

        if (!isBelowSurface(level, caveAirPos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
            return -1;
        }

        if (countHorizontalCaveExposures(level, pos) > 1) {
            return -1;
        }

        if (!hasInwardSpace(level, pos, intoWall, config)) {
            return -1;
        }

        // Since depth never exceeds the configured maximum inward reach, a reach under eight means
        // no mouth ever qualifies.
        int depth = measureInwardDepth(level, pos, intoWall, config);
        if (depth < MIN_INWARD_DEPTH_FOR_MOUTH) {
            return -1;
        }

        return depth;
    }

    /**
     * Counts consecutive blocks behind start, not including start, that are replaceable and
     * unexposed, up to the configured reach. Nine solid blocks followed by one touching another
     * cave give 9.
     */
    private int measureInwardDepth(WorldGenLevel level, BlockPos start, Direction intoWall,
                                   ExplosiveStoneVeinConfiguration config) {
        int depth = 0;
        BlockPos cursor = start;

        for (int step = 0; step < config.maxInwardReach(); step++) {
            BlockPos next = cursor.relative(intoWall);
            if (!canReplace(level, next, config) || isExposedToAnyCave(level, next)) {
                break;
            }
            depth++;
            cursor = next;
        }

        return depth;
    }

    /**
     * Counts the four horizontal neighbours that are cave air at least four blocks below the
     * surface. Air above or below is ignored.
     */
    private int countHorizontalCaveExposures(WorldGenLevel level, BlockPos pos) {
        int count = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos caveAirPos = pos.relative(direction);
            if (isCaveAir(level, caveAirPos) && isBelowSurface(level, caveAirPos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true on the first of the six neighbours that is cave air below the surface.
     * Near-surface air does not count as exposure.
     */
    private boolean isExposedToAnyCave(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos caveAirPos = pos.relative(direction);
            if (isCaveAir(level, caveAirPos) && isBelowSurface(level, caveAirPos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasInwardSpace(WorldGenLevel level, BlockPos pos, Direction intoWall, ExplosiveStoneVeinConfiguration config) {
        return canReplace(level, pos.relative(intoWall), config);
    }

    /**
     * Inaccessible positions are never below the surface. During `place` the cached heights are
     * used, otherwise the heightmap is queried directly and a failing query counts as false.
     */
    private boolean isBelowSurface(WorldGenLevel level, BlockPos pos, int minDepthBelowSurface) {
        if (!canAccessForBridge(level, pos)) {
            return false;
        }

        SurfaceHeightCache cache = surfaceHeightCache.get();
        if (cache != null) {
            return cache.isBelowSurface(pos, minDepthBelowSurface);
        }

        try {
            // Surface 64 with y 60 and depth 4 gives 4 ≥ 4, which is true; y 61 gives 3, which is
            // false.
            int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
            return surfaceY - pos.getY() >= minDepthBelowSurface;
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    /**
     * Looks for a vein block in two stages: first every block within ±12 on all axes, then a
     * coarse grid with a step of 4 out to ±22 horizontally and ±20 vertically. Positions outside
     * the chunk window read as null and are ignored.
     */
    private boolean isTooCloseToExistingVein(WorldGenLevel level, BlockPos pos) {
        for (int dx = -MIN_SPACING_NEAR_SCAN; dx <= MIN_SPACING_NEAR_SCAN; dx++) {
            for (int dy = -MIN_SPACING_NEAR_SCAN; dy <= MIN_SPACING_NEAR_SCAN; dy++) {
                for (int dz = -MIN_SPACING_NEAR_SCAN; dz <= MIN_SPACING_NEAR_SCAN; dz++) {
                    if (getBlockStateSafe(level, pos.offset(dx, dy, dz)) instanceof BlockState state && state.getBlock() instanceof ExplosiveStoneBlock) {
                        return true;
                    }
                }
            }
        }

        // The grid holds 12 x values, 11 y values and 12 z values, so blocks between grid points
        // in the outer shell are not inspected.
        for (int dx = -MIN_SPACING_HORIZONTAL; dx <= MIN_SPACING_HORIZONTAL; dx += 4) {
            for (int dy = -MIN_SPACING_VERTICAL; dy <= MIN_SPACING_VERTICAL; dy += 4) {
                for (int dz = -MIN_SPACING_HORIZONTAL; dz <= MIN_SPACING_HORIZONTAL; dz += 4) {
                    // Grid points inside the dense cube were already read, so they are skipped.
                    if (Math.abs(dx) <= MIN_SPACING_NEAR_SCAN && Math.abs(dy) <= MIN_SPACING_NEAR_SCAN && Math.abs(dz) <= MIN_SPACING_NEAR_SCAN) {
                        continue;
                    }
                    if (getBlockStateSafe(level, pos.offset(dx, dy, dz)) instanceof BlockState state && state.getBlock() instanceof ExplosiveStoneBlock) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Fisher–Yates shuffle driven by the feature's random source, so mouth order is reproducible
     * for a given seed.
     */
    private void shuffleMouths(List<MouthCandidate> mouths, RandomSource random) {
        for (int i = mouths.size() - 1; i > 0; i--) {
            int swapIndex = random.nextInt(i + 1);
            MouthCandidate current = mouths.get(i);
            mouths.set(i, mouths.get(swapIndex));
            mouths.set(swapIndex, current);
        }
    }

    private boolean isUnderground(WorldGenLevel level, BlockPos pos, int minDepthBelowSurface) {
        return isBelowSurface(level, pos, minDepthBelowSurface);
    }

    /**
     * Air, or any block whose fluid is water or lava, which includes waterlogged blocks. An
     * unreadable block is never cave air.
     */
    private boolean isCaveAir(WorldGenLevel level, BlockPos pos) {
        BlockState state = getBlockStateSafe(level, pos);
        if (state == null) {
            return false;
        }

        if (state.isAir()) {
            return true;
        }

        return state.getFluidState().is(Fluids.WATER) || state.getFluidState().is(Fluids.LAVA);
    }

    /**
     * Unlike `isExposedToAnyCave`, this checks only the one neighbour in the given direction.
     */
    private boolean isExposedToCave(WorldGenLevel level, BlockPos pos, Direction caveFacing) {
        BlockPos caveAirPos = pos.relative(caveFacing);
        return isCaveAir(level, caveAirPos) && isBelowSurface(level, caveAirPos, MIN_DEPTH_BELOW_SURFACE_FOR_AIR);
    }

    /**
     * An unreadable position is never replaceable. Otherwise the configuration alone decides from
     * the block state.
     */
    private boolean canReplace(WorldGenLevel level, BlockPos pos, ExplosiveStoneVeinConfiguration config) {
        BlockState host = getBlockStateSafe(level, pos);
        if (host == null) {
            return false;
        }

        return config.hostCanBeReplaced(host);
    }

    /**
     * pos is the rock block beside the cave, intoWall points from the cave into the rock, and
     * inwardDepth is the measured depth of at least eight.
     */
    private record MouthCandidate(BlockPos pos, Direction intoWall, int inwardDepth) {
    }

    /**
     * Carries the end mouth's rock block and inward direction. Its depth is not kept.
     */
    private record BridgeEndCandidate(BlockPos pos, Direction intoWall) {
    }

    /**
     * Ordered by priority alone, which is route cost so far plus the estimate, so equal priorities
     * leave the poll order unspecified.
     */
    private record AStarNode(BlockPos pos, int priority) implements Comparable<AStarNode> {
        @Override
        public int compareTo(AStarNode other) {
            return Integer.compare(this.priority, other.priority);
        }
    }

    /**
     * Memoizes WORLD_SURFACE heights per column for one `place` call. It does no window check
     * itself, because the caller's `isBelowSurface` tests accessibility first.
     */
    private static final class SurfaceHeightCache {
        private final WorldGenLevel level;
        /**
         * Also stores Integer.MIN_VALUE for columns whose query threw, so a failed column is not
         * queried again.
         */
        private final Map<Long, Integer> surfaceYByColumn = new HashMap<>();

        private SurfaceHeightCache(WorldGenLevel level) {
            this.level = level;
        }

        private boolean isBelowSurface(BlockPos pos, int minDepthBelowSurface) {
            int surfaceY = getSurfaceY(pos.getX(), pos.getZ());
            // A failed column always counts as not below the surface.
            if (surfaceY == Integer.MIN_VALUE) {
                return false;
            }
            return surfaceY - pos.getY() >= minDepthBelowSurface;
        }

        private int getSurfaceY(int x, int z) {
            long key = packColumnKey(x, z);
            Integer cached = surfaceYByColumn.get(key);
            if (cached != null) {
                return cached;
            }

            try {
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                surfaceYByColumn.put(key, surfaceY);
                return surfaceY;
            } catch (IllegalStateException ex) {
                // Recording the failure keeps later lookups of this column from repeating a query
                // that throws.
                surfaceYByColumn.put(key, Integer.MIN_VALUE);
                return Integer.MIN_VALUE;
            }
        }

        /**
         * x fills the high 32 bits and z the low 32. The mask stops a negative z from
         * sign-extending over x: x = 1 with z = -1 gives 0x00000001FFFFFFFF.
         */
        private static long packColumnKey(int x, int z) {
            return ((long) x << 32) | (z & 0xFFFFFFFFL);
        }
    }
}
