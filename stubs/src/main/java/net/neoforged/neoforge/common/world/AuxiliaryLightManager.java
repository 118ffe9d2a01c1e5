// Stand-in for NeoForge's AuxiliaryLightManager: extra light levels stored per position.
package net.neoforged.neoforge.common.world;

import net.minecraft.core.BlockPos;

public interface AuxiliaryLightManager {
    void setLightAt(BlockPos pos, int lightLevel);

    int getLightAt(BlockPos pos);
}
