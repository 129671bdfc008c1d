// Stand-in for the game's BlockBehaviour: a block's properties and the behaviour the mod overrides.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** A codec whose only field is the block's properties; the stand-in decodes it with defaults. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return object -> factory.apply(Properties.of());
    }

    protected abstract MapCodec<? extends Block> codec();

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Bare hands: 1 / hardness / 100 a tick where a tool is needed for drops, else / 30. */
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The player is ignored in this stub, unlike the game, where the held tool's speed and
        // effects scale the result; with destroyTime 3 and a tool needed for drops it gives
        // 1/3/100, about 0.0033 a tick.
        if (properties.destroyTime < 0.0F) {
            return 0.0F;
        }
        return 1.0F / properties.destroyTime / (properties.requiresCorrectToolForDrops ? 100 : 30);
    }

    public static final class Properties {
        /**
         * New properties default to stone colour here, while the game's Properties default to no
         * map colour.
         */
        public MapColor mapColor = MapColor.STONE;
        public float destroyTime;
        public float explosionResistance;
        public boolean requiresCorrectToolForDrops;
        public boolean hasLootTable = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /**
         * A negative resistance is stored as given, unlike the game, which clamps explosion
         * resistance to zero or more.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noLootTable() {
            this.hasLootTable = false;
            return this;
        }
    }
}
