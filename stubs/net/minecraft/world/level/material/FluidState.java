// Stand-in for the game's FluidState.
package net.minecraft.world.level.material;

public record FluidState(Fluid type) {
    public boolean is(Fluid fluid) {
        return type == fluid;
    }
}
