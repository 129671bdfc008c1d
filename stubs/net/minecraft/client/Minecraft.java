// Stand-in for the game's client: it holds the particle engine.
package net.minecraft.client;

import net.minecraft.client.particle.ParticleEngine;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final ParticleEngine particleEngine = new ParticleEngine();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
