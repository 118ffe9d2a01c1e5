/*
 * Sets a street light's LIT state when it is dark and grid power reaches its position, and clears
 * it otherwise, checking every 10 game ticks. Darkness means night, thunder, the grid's
 * severe-storm flag, or sky light below 6 at the block. A light under a roof can therefore turn on
 * in daytime. Each change of LIT also marks the coloured light at the position dirty through
 * FixtureLightHelper.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.StreetLightBlock;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StreetLightBlockEntity extends BlockEntity {
    public StreetLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STREET_LIGHT_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, StreetLightBlockEntity be) {
        if (level == null) return;
        // Runs every 10 ticks.
        if (level.getGameTime() % 10L != 0L) return;

        // Sky light ranges from 0 to 15, so a value of 5 under an overhang counts as dark even at
        // noon.
        boolean dark = level.isNight()
                || level.isThundering()
                || PowerGridManager.isSevereStorm()
                || level.getBrightness(LightLayer.SKY, pos) < 6;

        // Light only when it's dark out AND the grid can still reach this block.
        boolean powered = PowerGridManager.isPowerAvailableAt(level, pos);
        boolean shouldLight = dark && powered;

        // Comparing with the current LIT keeps block updates and coloured-light refreshes to real
        // transitions.
        boolean current = state.getValue(StreetLightBlock.LIT);
        if (current != shouldLight) {
            level.setBlock(pos, state.setValue(StreetLightBlock.LIT, shouldLight), Block.UPDATE_ALL);
            // Lit state changed -> refresh the coloured light at this position.
            FixtureLightHelper.markColoredLightDirty(level, pos);
        }
    }
}
