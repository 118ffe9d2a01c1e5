/*
 * Residue block that dries away. A server-side countdown drops by 10 on every tenth game tick and
 * refills while rain falls on the block under open sky. When it reaches zero the block is replaced
 * with air. The remaining time is saved, so drying resumes after a reload.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FloodResidueBlockEntity extends BlockEntity {

    /**
     * 3600 ticks, three minutes at 20 ticks per second.
     */
    private int dryingTicks = 20 * 60 * 3;

    public FloodResidueBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLOOD_RESIDUE_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FloodResidueBlockEntity be) {
        if (level == null || level.isClientSide) {
            return;
        }
        // Running only on every tenth game tick, and subtracting 10 each time, keeps the count in
        // real ticks: 3600 takes 360 runs.
        if (level.getGameTime() % 10L != 0L) {
            return;
        }

        // Any rainy tick under open sky restarts the full three minutes; rain alone, when the sky
        // is not visible, does not.
        if (level.isRaining() && level.canSeeSky(pos)) {
            be.dryingTicks = 20 * 60 * 3;
            be.setChanged();
            return;
        }

        be.dryingTicks -= 10;
        be.setChanged();
        if (be.dryingTicks <= 0) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("DryingTicks", dryingTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Residue saved without a countdown starts with the full three minutes.
        dryingTicks = tag.contains("DryingTicks") ? tag.getInt("DryingTicks") : 20 * 60 * 3;
    }
}
