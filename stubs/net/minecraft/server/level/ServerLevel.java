// Stand-in for the game's ServerLevel: the server tick, explosions, and chunk unload and reload.
package net.minecraft.server.level;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements WorldGenLevel {
    public final List<ServerExplosion> explosions = new ArrayList<>();
    private final long seed;
    private ClientLevel client;

    public ServerLevel(long seed) {
        this.seed = seed;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public long getSeed() {
        return seed;
    }

    /** The client that sees this level: it gets the explosions' particles and ticks with it. */
    public void setClient(ClientLevel client) {
        this.client = client;
    }

    /** One game tick: time advances, block entities tick, entities age, the client ticks. */
    public void tick() {
        // Only game time, block entities, entities and the attached client move here; the game's
        // server tick also runs weather, chunk loading, scheduled block ticks and much more.
        gameTime++;
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        if (client != null) {
            client.tick();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        if (blockEntity.getBlockState().getBlock() instanceof BaseEntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }
    }

    public void explode(Entity source, DamageSource damageSource, Object damageCalculator, double x, double y, double z,
                        float radius, boolean fire, ExplosionInteraction interaction, ParticleOptions smallParticle,
                        ParticleOptions largeParticle, WeightedList<?> blockParticles, Holder<SoundEvent> sound) {
        // The damage source, damage calculator, fire, interaction and block particles are ignored,
        // and the client gets one particle chosen by radius alone; the game also uses the small
        // particle for an explosion that does not touch blocks.
        ServerExplosion explosion = new ServerExplosion(this, new Vec3(x, y, z), radius, smallParticle, largeParticle, sound);
        explosions.add(explosion);
        explosion.explode();
        if (client != null) {
            client.addParticle(radius < 2.0F ? smallParticle : largeParticle, x, y, z, 1.0D, 0.0D, 0.0D);
        }
    }

    /** Unloads a chunk and loads it again: each block entity is written out and read into a fresh one. */
    public void reloadChunk(ChunkPos chunk) {
        for (BlockEntity saved : List.copyOf(blockEntities.values())) {
            BlockPos pos = saved.getBlockPos();
            if (!new ChunkPos(pos).equals(chunk)) {
                continue;
            }
            String data = saved.saveWithoutMetadata().toString();
            saved.setRemoved();
            BlockEntity loaded = ((BaseEntityBlock) saved.getBlockState().getBlock()).newBlockEntity(pos, saved.getBlockState());
            loaded.setLevel(this);
            loaded.loadWithComponents(new ValueInput(JsonParser.parseString(data).getAsJsonObject()));
            blockEntities.put(pos, loaded);
        }
    }
}
