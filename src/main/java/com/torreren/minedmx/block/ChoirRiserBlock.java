package com.torreren.minedmx.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plain wooden riser step for choir stands.
 */
public class ChoirRiserBlock extends Block {
    public ChoirRiserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
