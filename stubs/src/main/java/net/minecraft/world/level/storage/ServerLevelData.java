// Stand-in for Minecraft's ServerLevelData: only what this mod calls.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setThundering(boolean thundering);

    void setRaining(boolean raining);
}
