// Stand-in for the game's block state Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /** The possible values, the first being a new block's default. */
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }

    public Optional<T> getValue(String text) {
        return values.stream().filter(value -> value.toString().equals(text)).findFirst();
    }
}
