package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX house light: its renderer uses only the colour and intensity channels.
 */
public class HouseLightBlockEntity extends DMXFixtureBlockEntity {
    public HouseLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HOUSE_LIGHT_BE.get(), pos, state, "HouseLight");
    }
}
