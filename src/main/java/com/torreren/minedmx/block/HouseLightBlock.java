/*
 * Places a DMX house light. It extends DMXFixtureBlock directly rather than the mounted base, so
 * its state has no FACING, and its only own step is creating a HouseLightBlockEntity.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.block.entity.HouseLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class HouseLightBlock extends DMXFixtureBlock {
    public HouseLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HouseLightBlockEntity(pos, state);
    }
}
