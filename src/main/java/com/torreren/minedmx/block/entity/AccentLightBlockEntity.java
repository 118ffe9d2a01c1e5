package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX accent light: its renderer uses only the colour and intensity channels.
 */
public class AccentLightBlockEntity extends DMXFixtureBlockEntity {
    public AccentLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ACCENT_LIGHT_BE.get(), pos, state, "AccentLight");
    }
}
