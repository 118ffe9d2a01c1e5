// Stand-in for Minecraft's LevelData: only what this mod calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isThundering();

    boolean isRaining();
}
