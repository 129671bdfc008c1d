/*
 * Holds the tunable settings for the explosive stone vein feature, plus the codec that reads them
 * from data with each field required under its snake_case key. The resolved helpers turn the raw
 * path and reach values into consistent bounds. The host helpers choose which variant replaces a
 * given block.
 */
package com.belvinia.caveblasters.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ExplosiveStoneVeinConfiguration(
        BlockState stoneState,
        BlockState deepslateState,
        int deepslateMaxY,
        int minY,
        int maxY,
        int minPathLength,
        int maxPathLength,
        int minPlacedBlocks,
        int maxInwardReach,
        int minDepthBelowSurface,
        TagKey<Block> stoneReplaceable,
        TagKey<Block> deepslateReplaceable
) implements FeatureConfiguration {
    public static final Codec<ExplosiveStoneVeinConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockState.CODEC.fieldOf("stone_state").forGetter(ExplosiveStoneVeinConfiguration::stoneState),
            BlockState.CODEC.fieldOf("deepslate_state").forGetter(ExplosiveStoneVeinConfiguration::deepslateState),
            Codec.INT.fieldOf("deepslate_max_y").forGetter(ExplosiveStoneVeinConfiguration::deepslateMaxY),
            Codec.INT.fieldOf("min_y").forGetter(ExplosiveStoneVeinConfiguration::minY),
            Codec.INT.fieldOf("max_y").forGetter(ExplosiveStoneVeinConfiguration::maxY),
            Codec.INT.fieldOf("min_path_length").forGetter(ExplosiveStoneVeinConfiguration::minPathLength),
            Codec.INT.fieldOf("max_path_length").forGetter(ExplosiveStoneVeinConfiguration::maxPathLength),
            Codec.INT.fieldOf("min_placed_blocks").forGetter(ExplosiveStoneVeinConfiguration::minPlacedBlocks),
            Codec.INT.fieldOf("max_inward_reach").forGetter(ExplosiveStoneVeinConfiguration::maxInwardReach),
            Codec.INT.fieldOf("min_depth_below_surface").forGetter(ExplosiveStoneVeinConfiguration::minDepthBelowSurface),
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("stone_replaceable").forGetter(ExplosiveStoneVeinConfiguration::stoneReplaceable),
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("deepslate_replaceable").forGetter(ExplosiveStoneVeinConfiguration::deepslateReplaceable)
    ).apply(instance, ExplosiveStoneVeinConfiguration::new));

    /**
     * Keeps the minimum between 2 and maxPathLength. For example, with a maxPathLength of 8, a
     * minPathLength of 1 becomes 2 and 10 becomes 8.
     */
    public int resolvedMinPathLength() {
        return Mth.clamp(minPathLength, 2, maxPathLength);
    }

    /**
     * Keeps the maximum from falling below the resolved minimum, so the min-to-max range is never
     * inverted.
     */
    public int resolvedMaxPathLength() {
        return Math.max(resolvedMinPathLength(), maxPathLength);
    }

    /**
     * Applies the same clamp to the placed-block floor, bounded by the resolved maximum path
     * length. For example, with paths of 3 to 8, a minPlacedBlocks of 12 becomes 8.
     */
    public int resolvedMinPlacedBlocks() {
        return Mth.clamp(minPlacedBlocks, 2, resolvedMaxPathLength());
    }

    /**
     * The search reach never exceeds the longest allowed path: a reach of 12 with a maximum path
     * of 8 gives 8.
     */
    public int resolvedMaxBridgeSearchDistance() {
        return Math.min(maxInwardReach, resolvedMaxPathLength());
    }

    /**
     * The deepslate tag is checked first, so a host in both tags gets deepslateState. A host in
     * neither tag falls back to its height, and a y equal to deepslateMaxY still counts as
     * deepslate.
     */
    public BlockState blockStateForHost(BlockState host, int y) {
        if (host.is(deepslateReplaceable)) {
            return deepslateState;
        }
        if (host.is(stoneReplaceable)) {
            return stoneState;
        }
        return y <= deepslateMaxY ? deepslateState : stoneState;
    }

    public boolean hostCanBeReplaced(BlockState host) {
        return host.is(stoneReplaceable) || host.is(deepslateReplaceable);
    }
}
