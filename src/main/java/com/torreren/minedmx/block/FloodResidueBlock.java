/*
 * Supplies the residue block with its block entity, and gives that block entity a ticker on the
 * server only, which forwards each tick to FloodResidueBlockEntity.tick; client levels get no
 * ticker at all.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.entity.FloodResidueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Mud left behind by flood water; its block entity dries it away on the server.
 */
public class FloodResidueBlock extends Block implements EntityBlock {
    public FloodResidueBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FloodResidueBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The lambda casts without checking, and the comparison with FLOOD_RESIDUE_BE is what
        // makes that cast hold. Any other type, or a client level, gets null, so that block entity
        // is never ticked.
        return !level.isClientSide && blockEntityType == ModBlockEntities.FLOOD_RESIDUE_BE.get() ?
            (lvl, pos, st, be) -> FloodResidueBlockEntity.tick(lvl, pos, st, (FloodResidueBlockEntity) be) : null;
    }
}
