// Stand-in for the game's MapColor.
package net.minecraft.world.level.material;

public record MapColor(int col) {
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
}
