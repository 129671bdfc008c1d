// Stand-in for the game's Screen.
package net.minecraft.client.gui.screens;

public class Screen {
    private final Screen parent;

    protected Screen(Screen parent) {
        this.parent = parent;
    }

    public Screen getParent() {
        return parent;
    }
}
