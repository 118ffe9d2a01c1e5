// Stand-in for Minecraft's Ingredient: only the empty ingredient this mod uses.
package net.minecraft.world.item.crafting;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {
    }
}
