// Stand-in for Minecraft's ItemLike: what item stacks and creative tabs take.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
