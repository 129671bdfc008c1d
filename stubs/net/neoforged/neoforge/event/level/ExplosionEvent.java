// Stand-in for the loader's explosion events.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Explosion explosion;

    protected ExplosionEvent(Explosion explosion) {
        this.explosion = explosion;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** Before the blast acts: the entities it will hit, which listeners may take off the list. */
    public static final class Detonate extends ExplosionEvent {
        private final List<Entity> affectedEntities;

        public Detonate(Explosion explosion, List<Entity> affectedEntities) {
            super(explosion);
            this.affectedEntities = affectedEntities;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
