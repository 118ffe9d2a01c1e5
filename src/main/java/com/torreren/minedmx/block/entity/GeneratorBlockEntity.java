package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A generator powers everything within 24 blocks for as long as it stands; GeneratorBlock drops
 * the source when the block is removed.
 */
public class GeneratorBlockEntity extends BlockEntity {
    public GeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GENERATOR_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        PowerGridManager.registerLocalSource(worldPosition, 24, "generator");
    }
}
