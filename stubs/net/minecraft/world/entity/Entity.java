// Stand-in for the game's Entity: a position in a level that ages each tick.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected final Level level;
    private final Vec3 position;
    protected int tickCount;
    private boolean removed;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public void tick() {
        tickCount++;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
