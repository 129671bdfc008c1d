// Stand-in for the game's SingleQuadParticle: a particle drawn as one tinted, sized sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;

public abstract class SingleQuadParticle extends Particle {
    protected Identifier sprite;
    /**
     * Fixed at 0.1 here; the game's constructor randomizes it between 0.1 and 0.2.
     */
    protected float quadSize = 0.1F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (isAlive()) {
            this.sprite = sprites.get(age, lifetime);
        }
    }

    public float[] getColor() {
        return new float[] {rCol, gCol, bCol};
    }

    public float getQuadSize() {
        return quadSize;
    }

    public Identifier getSprite() {
        return sprite;
    }
}
