// Stand-in for Minecraft's LevelLightEngine: only what this mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /** Block light is not modelled by the stand-in world, so there is nothing to recompute. */
    public void checkBlock(BlockPos pos) {
    }
}
