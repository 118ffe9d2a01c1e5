// Stand-in for Minecraft's HolderLookup: only what this mod calls (a parameter type).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
