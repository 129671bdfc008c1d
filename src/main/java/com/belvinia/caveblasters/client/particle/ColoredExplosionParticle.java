/*
 * Draws one tinted explosion puff on the client. The provider holds a sprite set and an RGB color
 * and hands them to each new particle, along with the spawn position and the x speed, which the
 * particle reads as the emitter's progress. The particle is created with zero velocity and a quad
 * size scaled down by that progress. Each tick it advances its sprite by age until its random
 * lifetime of 6 to 9 ticks runs out, then removes itself.
 */
package com.belvinia.caveblasters.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * One puff of an explosion, tinted with its material's color. It stays where it is spawned and
 * plays through its sprite set over its short life.
 */
public class ColoredExplosionParticle extends SingleQuadParticle {
    /**
     * Kept so every tick can pick the frame matching the current age; the provider shares one set
     * across all particles of its type.
     */
    private final SpriteSet sprites;

    protected ColoredExplosionParticle(ClientLevel level, double x, double y, double z, double progress, SpriteSet sprites,
                                       float red, float green, float blue) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        // nextInt(4) yields 0 to 3, so the lifetime is 6 to 9 ticks.
        this.lifetime = 6 + random.nextInt(4);
        // The emitter passes its progress (0 to 7/8) as the x speed: later puffs are smaller.
        this.quadSize = 2.0F * (1.0F - (float) progress * 0.5F);
        setColor(red, green, blue);
        // Sets the frame for age 0 so the quad has a sprite before its first tick.
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // The check reads the age before the increment, so a lifetime of 6 gives sprite updates at
        // ages 1 to 6 and removal on the seventh tick; the last update at age == lifetime shows
        // the set's final frame.
        if (age++ >= lifetime) {
            remove();
        } else {
            setSpriteFromAge(sprites);
        }
    }

    /**
     * One provider per material: it is built with that material's sprite set and RGB, so every
     * particle of its type gets the same tint.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float red;
        private final float green;
        private final float blue;

        public Provider(SpriteSet sprites, float red, float green, float blue) {
            this.sprites = sprites;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                RandomSource random
        ) {
            // Only the x speed is passed on, as the progress; the y and z speeds and the random
            // source go unread here.
            return new ColoredExplosionParticle(level, x, y, z, xSpeed, sprites, red, green, blue);
        }
    }
}
