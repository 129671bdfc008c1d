// Stand-in for the game's Explosion.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public interface Explosion {
    static DamageSource getDefaultDamageSource(Level level, Entity source) {
        // Ignores both arguments, unlike the game.
        return new DamageSource("explosion");
    }

    Vec3 center();

    float radius();
}
