/*
 * Client-only entry point for the same mod id. It runs alongside the common class and sets up the
 * visual side of the explosions. The constructor offers a config screen for the mod list and
 * subscribes the particle provider registration. Each small explosion type is drawn from its
 * sprite set with a fixed per-material tint. Each emitter type gets a seed provider that spawns
 * the matching small type, so emitter and tint stay paired by material.
 */
package com.belvinia.caveblasters;

import com.belvinia.caveblasters.client.particle.ColoredExplosionParticle;
import com.belvinia.caveblasters.client.particle.ColoredExplosionSeedParticle;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = CaveBlasters.MODID, dist = Dist.CLIENT)
public class CaveBlastersClient {
    /** Per-material explosion particle colors (RGB, 0..1). */
    private static final float STONE_RED = 0.5f;
    private static final float STONE_GREEN = 0.5f;
    private static final float STONE_BLUE = 0.5f;

    /**
     * A darker grey with a slight blue lift (0.28, 0.28, 0.3), set against the stone's neutral 0.5
     * grey.
     */
    private static final float DEEPSLATE_RED = 0.28f;
    private static final float DEEPSLATE_GREEN = 0.28f;
    private static final float DEEPSLATE_BLUE = 0.3f;

    public CaveBlastersClient(IEventBus modEventBus, ModContainer modContainer) {
        // The generated screen lists this container's registered configs and returns to the parent
        // screen when closed.
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (minecraft, parent) -> new ConfigurationScreen(modContainer, parent)
        );

        modEventBus.addListener(this::registerParticleProviders);
    }

    private void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
                CaveBlastersParticleTypes.STONE_EXPLOSION.get(),
                spriteSet -> new ColoredExplosionParticle.Provider(spriteSet, STONE_RED, STONE_GREEN, STONE_BLUE)
        );
        event.registerSpriteSet(
                CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION.get(),
                spriteSet -> new ColoredExplosionParticle.Provider(spriteSet, DEEPSLATE_RED, DEEPSLATE_GREEN, DEEPSLATE_BLUE)
        );

        // Emitters draw no sprites of their own, so they use a plain provider instead of a sprite
        // set. That provider is handed the small type it should spawn.
        event.registerSpecial(
                CaveBlastersParticleTypes.STONE_EXPLOSION_EMITTER.get(),
                new ColoredExplosionSeedParticle.Provider(CaveBlastersParticleTypes.STONE_EXPLOSION.get())
        );
        event.registerSpecial(
                CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION_EMITTER.get(),
                new ColoredExplosionSeedParticle.Provider(CaveBlastersParticleTypes.DEEPSLATE_EXPLOSION.get())
        );
    }
}
