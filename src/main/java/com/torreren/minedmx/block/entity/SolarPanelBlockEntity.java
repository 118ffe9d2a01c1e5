/*
 * Makes a solar panel a 24-unit grid source only while the block above can see the sky, it is day,
 * and neither vanilla thunder nor PowerGridManager's severe-storm flag is set. Once every 20 game
 * ticks, tick re-registers or unregisters the source and then copies the outcome into the
 * GENERATING block state.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.SolarPanelBlock;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SolarPanelBlockEntity extends BlockEntity {
    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_PANEL_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SolarPanelBlockEntity be) {
        if (level == null) return;
        if (level.getGameTime() % 20L != 0L) return;

        boolean skyVisible = level.canSeeSky(pos.above());
        boolean isDay = level.isDay();
        boolean isStorm = level.isThundering() || PowerGridManager.isSevereStorm();
        // Any one failing condition stops generation: for example, a clear noon under a roof gives
        // skyVisible false, and a day with thunder gives isStorm true.
        boolean generating = skyVisible && isDay && !isStorm;

        // Register while generating, unregister otherwise, so night and
        // storms drop the source from the grid.
        if (generating) {
            PowerGridManager.registerLocalSource(pos, 24, "solar");
        } else {
            PowerGridManager.unregisterLocalSource(pos);
        }

        // Keep the block state in sync with the generating state.
        boolean wasGenerating = state.getValue(SolarPanelBlock.GENERATING);
        // The state is written only on a transition, so a panel that keeps generating or stays
        // idle causes no block update every second.
        if (wasGenerating != generating) {
            level.setBlock(pos, state.setValue(SolarPanelBlock.GENERATING, generating), Block.UPDATE_ALL);
        }
    }
}
