package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX laser: pan and tilt deflect the fan up to 45 degrees either way, with 128 near centre.
 */
public class LaserBlockEntity extends DMXFixtureBlockEntity {
    public LaserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LASER_BE.get(), pos, state, "Laser");
    }

    public float getDeflectX() {
        return pan / 255.0F * 90.0F - 45.0F;
    }

    public float getDeflectY() {
        return tilt / 255.0F * 90.0F - 45.0F;
    }
}
