// Stand-in for Minecraft's NBT Tag: only what this mod and the stand-in use.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;

    /** 9 for lists, 10 for compounds, as in the game's save format. */
    byte getId();

    Tag copy();
}
