// Stand-in for Minecraft's MenuType: a registry type only (the mod registers no menu yet).
package net.minecraft.world.inventory;

public class MenuType<T> {
}
