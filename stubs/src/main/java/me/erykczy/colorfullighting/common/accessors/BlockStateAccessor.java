// Stand-in for Colorful Lighting's BlockStateAccessor: a view of a block state by its block's key.
package me.erykczy.colorfullighting.common.accessors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public interface BlockStateAccessor {
    @Nullable ResourceKey<Block> getBlockKey();
}
