// Stand-in for the game's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class BlockState {
    /** {"Name": "ns:block", "Properties": {"name": "value"}} as in the game's data files. */
    public static final Codec<BlockState> CODEC = json -> {
        JsonObject object = json.getAsJsonObject();
        Identifier id = Identifier.parse(object.get("Name").getAsString());
        Block block = Registry.byKey(Registries.BLOCK).getValue(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = block.defaultBlockState();
        JsonObject properties = object.has("Properties") ? object.getAsJsonObject("Properties") : new JsonObject();
        for (Property<?> property : state.values.keySet()) {
            if (properties.has(property.getName())) {
                state = state.withText(property, properties.get(property.getName()).getAsString());
            }
        }
        return state;
    };

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(Registry.byKey(Registries.BLOCK).getKey(block));
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /**
     * This always gives the empty fluid, unlike the game, where a water or lava block or a
     * waterlogged block reports its fluid.
     */
    public FluidState getFluidState() {
        return Fluids.EMPTY.defaultFluidState();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + this);
        }
        // Each change builds a new instance, while the game reuses one shared state for each
        // combination of values, so states here must be compared with equals, not ==.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    private <T extends Comparable<T>> BlockState withText(Property<T> property, String text) {
        return setValue(property, property.getValue(text).orElseThrow(
                () -> new IllegalArgumentException("Bad value " + text + " for " + property.getName())));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return Registry.byKey(Registries.BLOCK).getKey(block) + values.toString();
    }
}
