// Stand-in for NeoForge's IBlockGetterExtension: only the auxiliary light lookup this mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.world.AuxiliaryLightManager;

import org.jetbrains.annotations.Nullable;

public interface IBlockGetterExtension {
    /** The light manager of the chunk holding pos; null where the getter keeps none. */
    default @Nullable AuxiliaryLightManager getAuxLightManager(BlockPos pos) {
        return null;
    }
}
