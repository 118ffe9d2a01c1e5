package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX bar light: its renderer uses only the colour and intensity channels.
 */
public class BarLightBlockEntity extends DMXFixtureBlockEntity {
    public BarLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BAR_LIGHT_BE.get(), pos, state, "BarLight");
    }
}
