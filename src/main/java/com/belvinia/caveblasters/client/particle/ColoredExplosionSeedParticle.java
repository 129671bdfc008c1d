/*
 * Spawns a burst of colored explosion particles without drawing anything itself. The Provider
 * creates a seed at the requested position. For its 8-tick life, the seed emits 6 child particles
 * per tick, 48 in all, of the child type fixed when the Provider was built.
 */
package com.belvinia.caveblasters.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class ColoredExplosionSeedParticle extends NoRenderParticle {
    private final SimpleParticleType childType;

    protected ColoredExplosionSeedParticle(ClientLevel level, double x, double y, double z, SimpleParticleType childType) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.childType = childType;
        this.lifetime = 8;
    }

    @Override
    public void tick() {
        for (int i = 0; i < 6; i++) {
            // Subtracting two uniform doubles gives an offset in (-1, 1) that leans toward zero.
            // Scaled by 4, it puts each child within 4 blocks of the seed on every axis.
            double burstX = x + (random.nextDouble() - random.nextDouble()) * 4.0D;
            double burstY = y + (random.nextDouble() - random.nextDouble()) * 4.0D;
            double burstZ = z + (random.nextDouble() - random.nextDouble()) * 4.0D;
            // The first speed argument carries the seed's progress, running from 0/8 up to 7/8;
            // the other two speeds are zero.
            level.addParticle(childType, burstX, burstY, burstZ, (float) age / lifetime, 0.0D, 0.0D);
        }

        age++;
        if (age == lifetime) {
            remove();
        }
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SimpleParticleType childType;

        public Provider(SimpleParticleType childType) {
            this.childType = childType;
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
            // The requested type, speeds and random source are ignored, and only the position is
            // used.
            return new ColoredExplosionSeedParticle(level, x, y, z, childType);
        }
    }
}
