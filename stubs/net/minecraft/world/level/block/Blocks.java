// Stand-in for the game's blocks: air and the stone- and deepslate-tier rock the mod's tags name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().strength(0.0F, 0.0F).noLootTable());
    public static final Block STONE = register("stone", rock(MapColor.STONE, 1.5F));
    public static final Block GRANITE = register("granite", rock(MapColor.STONE, 1.5F));
    public static final Block DIORITE = register("diorite", rock(MapColor.STONE, 1.5F));
    public static final Block ANDESITE = register("andesite", rock(MapColor.STONE, 1.5F));
    /**
     * A plain block here, without the axis property the game's deepslate has.
     */
    public static final Block DEEPSLATE = register("deepslate", rock(MapColor.DEEPSLATE, 3.0F));
    public static final Block TUFF = register("tuff", rock(MapColor.DEEPSLATE, 1.5F));

    private Blocks() {
    }

    private static BlockBehaviour.Properties rock(MapColor color, float hardness) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness, 6.0F).requiresCorrectToolForDrops();
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        Block block = new Block(properties);
        Registry.byKey(Registries.BLOCK).register(Identifier.parse(name), block);
        return block;
    }
}
