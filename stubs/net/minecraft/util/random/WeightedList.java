// Stand-in for the game's WeightedList (the explosion's block particles; none are used here).
package net.minecraft.util.random;

import java.util.List;

public record WeightedList<E>(List<E> entries) {
    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }
}
