/*
 * Places a face-mounted DMX bar light. Patching, unpatching, facing and light emission come from
 * MountedFixtureBlock and DMXFixtureBlock, so this class only creates a BarLightBlockEntity at
 * that position.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.block.entity.BarLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BarLightBlock extends MountedFixtureBlock {
    public BarLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BarLightBlockEntity(pos, state);
    }
}
