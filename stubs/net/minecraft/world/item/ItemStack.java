// Stand-in for the game's ItemStack.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public record ItemStack(Item item, int count) {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    public ItemStack(ItemLike item) {
        this(item.asItem(), 1);
    }

    /**
     * Null for EMPTY here; the game returns air.
     */
    public Item getItem() {
        return item;
    }
}
