// Stand-in for the game's SpriteSet: the sprites of a particle definition, here by their ids.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.resources.Identifier;

public record SpriteSet(List<Identifier> sprites) {
    /** The sprite that this age reaches over the lifetime, first to last. */
    public Identifier get(int age, int lifetime) {
        return sprites.get(age * (sprites.size() - 1) / lifetime);
    }
}
