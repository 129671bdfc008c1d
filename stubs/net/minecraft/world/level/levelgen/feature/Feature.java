// Stand-in for the game's Feature: decodes its settings with its codec and places.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> codec;

    protected Feature(Codec<FC> codec) {
        this.codec = codec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /** Places with the settings of a configured feature's "config". */
    public boolean place(JsonElement config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, random, origin, codec.decode(config)));
    }
}
