/*
 * Server-side tick logic for a backup light that drives its EMERGENCY_ON block state from the
 * global power-out flag in PowerGridManager. While regular power is present, the countdown is
 * reset and a lit light is switched off. Once power is out, the light waits for the countdown to
 * run down, then switches on and plays two sounds. Each state change also calls
 * FixtureLightHelper.markColoredLightDirty.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.BackupLightBlock;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BackupLightBlockEntity extends BlockEntity {

    /**
     * Countdown in ticks before the light switches on during an outage; 40 ticks is two seconds at
     * the normal 20 ticks per second.
     */
    private int transferDelayTicks = 40;

    public BackupLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BACKUP_LIGHT_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BackupLightBlockEntity be) {
        if (level == null || level.isClientSide) {
            return;
        }

        boolean regularPowerOut = PowerGridManager.isPowerOut();
        boolean currentOn = state.getValue(BackupLightBlock.EMERGENCY_ON);

        if (!regularPowerOut) {
            // Resetting on every tick with power means each new outage starts a full delay, even
            // after a short flicker.
            be.transferDelayTicks = 40;
            if (currentOn) {
                level.setBlock(pos, state.setValue(BackupLightBlock.EMERGENCY_ON, false), Block.UPDATE_ALL);
                FixtureLightHelper.markColoredLightDirty(level, pos);
            }
            return;
        }

        if (!currentOn) {
            // Trace: power fails on tick 1, ticks 1 to 40 count 40 down to 0, and tick 41 finds 0
            // and turns the light on. The counter then stays at 0 until power returns, so a light
            // switched off during the outage comes back on the next tick.
            if (be.transferDelayTicks > 0) {
                be.transferDelayTicks--;
                return;
            }

            level.setBlock(pos, state.setValue(BackupLightBlock.EMERGENCY_ON, true), Block.UPDATE_ALL);
            FixtureLightHelper.markColoredLightDirty(level, pos);
            level.playSound(
                null,
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                SoundEvents.DISPENSER_FAIL,
                SoundSource.BLOCKS,
                0.8F,
                1.6F
            );
            level.playSound(
                null,
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                SoundEvents.LEVER_CLICK,
                SoundSource.BLOCKS,
                0.8F,
                0.9F
            );
        }
    }
}
