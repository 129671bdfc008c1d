// Stand-in for the game's particle engine: providers by type, and the live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

public final class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> added = new ArrayList<>();
    private final List<Spawned> spawned = new ArrayList<>();
    private int ticks;
    private final RandomSource random = RandomSource.create();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** The sprite set of a type, from assets/<ns>/particles/<name>.json; a missing definition is an error. */
    public SpriteSet spriteSet(ParticleType<?> type) {
        Identifier id = Registry.byKey(Registries.PARTICLE_TYPE).getKey(type);
        return new SpriteSet(ResourceManager.readJson("assets/" + id.namespace() + "/particles/" + id.getPath() + ".json")
                .getAsJsonObject().getAsJsonArray("textures").asList().stream()
                .map(JsonElement::getAsString).map(Identifier::parse).toList());
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void createParticle(ClientLevel level, T options, double x, double y, double z,
                                                           double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) {
            throw new IllegalStateException("No particle provider for " + options.getType());
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        if (particle != null) {
            added.add(particle);
            spawned.add(new Spawned(ticks, options.getType(), particle));
        }
    }

    /** Ticks the live particles and drops the dead; particles made meanwhile go live after. */
    public void tick() {
        ticks++;
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
        particles.addAll(added);
        added.clear();
    }

    /** Every particle made so far, with its type and the engine tick it was made on. */
    public List<Spawned> getSpawned() {
        return spawned;
    }

    public record Spawned(int tick, ParticleType<?> type, Particle particle) {
    }
}
