package com.belvinia.caveblasters;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds per-material explosion particle and emitter particle types.
 *
 * <p>All four types are registered as {@link SimpleParticleType} with {@code overrideLimiter=true}.</p>
 */
public final class CaveBlastersParticleTypes {
    /**
     * Client particle providers for these types are registered separately, in CaveBlastersClient.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, CaveBlasters.MODID);

    /** Single small particle for a stone explosion. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STONE_EXPLOSION =
            PARTICLE_TYPES.register("stone_explosion", () -> new SimpleParticleType(true));

    /** Emitter particle used by large stone explosions; spawns {@link #STONE_EXPLOSION} particles. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STONE_EXPLOSION_EMITTER =
            PARTICLE_TYPES.register("stone_explosion_emitter", () -> new SimpleParticleType(true));

    /**
     * Built like its stone counterpart: true is the overrideLimiter flag.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DEEPSLATE_EXPLOSION =
            PARTICLE_TYPES.register("deepslate_explosion", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DEEPSLATE_EXPLOSION_EMITTER =
            PARTICLE_TYPES.register("deepslate_explosion_emitter", () -> new SimpleParticleType(true));

    /**
     * Never instantiated; the class only holds static holders.
     */
    private CaveBlastersParticleTypes() {
    }

    /** The small-explosion particle for the given block state. */
    public static ParticleOptions smallExplosionFor(BlockState blockState) {
        // Any state that is not explosive deepslate falls back to the stone particle, including
        // blocks from outside this mod. The get() calls need registration to have run.
        if (blockState.is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            return DEEPSLATE_EXPLOSION.get();
        }
        return STONE_EXPLOSION.get();
    }

    /** The large-explosion (emitter) particle for the given block state. */
    public static ParticleOptions largeExplosionFor(BlockState blockState) {
        // Uses the same fallback as smallExplosionFor: anything other than explosive deepslate
        // gets the stone emitter.
        if (blockState.is(CaveBlasters.EXPLOSIVE_DEEPSLATE.get())) {
            return DEEPSLATE_EXPLOSION_EMITTER.get();
        }
        return STONE_EXPLOSION_EMITTER.get();
    }
}
