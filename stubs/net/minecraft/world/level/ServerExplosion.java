// Stand-in for the game's ServerExplosion: blocks in a plain sphere of its radius, entities within twice it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public record ServerExplosion(ServerLevel level, Vec3 center, float radius, ParticleOptions smallParticle,
                              ParticleOptions largeParticle, Holder<SoundEvent> sound) implements Explosion {
    /** Posts the detonate event, then explodes each listed block and destroys each listed item entity. */
    public void explode() {
        List<BlockPos> blocks = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        BlockPos middle = new BlockPos((int) Math.floor(center.x()), (int) Math.floor(center.y()), (int) Math.floor(center.z()));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = middle.offset(dx, dy, dz);
                    Vec3 blockCenter = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                    // Unlike the game's ray casting, blast resistance and randomness play no part:
                    // every non-air block whose center is within the radius is listed.
                    if (blockCenter.distanceToSqr(center) <= radius * radius && !level.getBlockState(pos).isAir()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        List<Entity> entities = new ArrayList<>(level.getEntities().stream()
                .filter(entity -> entity.position().distanceToSqr(center) <= 4 * radius * radius).toList());
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, entities));
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                state.getBlock().onBlockExploded(state, level, pos, this);
            }
        }
        for (Entity entity : entities) {
            // Only items are touched, and they are discarded outright; the game damages and pushes
            // every entity in range.
            if (entity instanceof ItemEntity) {
                entity.discard();
            }
        }
    }
}
