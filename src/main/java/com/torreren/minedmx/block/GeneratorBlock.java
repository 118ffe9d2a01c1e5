/*
 * Ties the generator's power source to the block's lifetime. GeneratorBlockEntity registers the
 * local source when it loads, and this block removes it from PowerGridManager once the block is
 * replaced by a different one.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.block.entity.GeneratorBlockEntity;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Backup generator; its block entity keeps a local power source registered while it stands.
 */
public class GeneratorBlock extends Block implements EntityBlock {
    public GeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GeneratorBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps the same block also reaches onRemove, and this check stops it
        // from dropping the source. There is no side check, so the unregister runs on whichever
        // side removes the block.
        if (!state.is(newState.getBlock())) {
            PowerGridManager.unregisterLocalSource(pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
