/*
 * Turns the block into a grid power source while lava, magma, a campfire or a soul campfire sits
 * directly beneath it. Once every 20 game ticks, tick checks the block below and registers or
 * unregisters a 24-unit source with PowerGridManager under this position. It then copies the
 * result into the ACTIVE block state. A client-side branch reads ACTIVE on every tick to emit
 * steam particles and a periodic hiss, so the effects follow whatever state was last synced.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.HydrothermalGeneratorBlock;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HydrothermalGeneratorBlockEntity extends BlockEntity {
    public HydrothermalGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HYDROTHERMAL_GENERATOR_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, HydrothermalGeneratorBlockEntity be) {
        if (level == null) return;
        // The modulo limits the heat check and the grid calls to one tick in twenty, while the
        // particle branch below runs on every tick.
        if (level.getGameTime() % 20L == 0L) {
            BlockState below = level.getBlockState(pos.below());
            boolean hot = below.is(Blocks.LAVA) || below.is(Blocks.MAGMA_BLOCK) || below.is(Blocks.CAMPFIRE) || below.is(Blocks.SOUL_CAMPFIRE);
            if (hot) {
                // This call repeats on every 20-tick check while the block below stays hot, not
                // only on a change, and it always uses this position as the key that
                // unregisterLocalSource removes.
                PowerGridManager.registerLocalSource(pos, 24, "hydrothermal");
            } else {
                PowerGridManager.unregisterLocalSource(pos);
            }
            // The block is written only when ACTIVE differs from hot, so a steady generator causes
            // no block update each second.
            boolean activeState = state.getValue(HydrothermalGeneratorBlock.ACTIVE);
            if (activeState != hot) {
                // UPDATE_ALL notifies neighbours and sends the change to clients, which is what
                // lets the client-side particle branch see ACTIVE.
                level.setBlock(pos, state.setValue(HydrothermalGeneratorBlock.ACTIVE, hot), Block.UPDATE_ALL);
            }
        }

        // ACTIVE is read from the state passed in, so on the client the effects start and stop
        // only once the server's block update arrives.
        if (state.getValue(HydrothermalGeneratorBlock.ACTIVE) && level.isClientSide) {
            // About 35% of client ticks spawn one cloud at the top face, within ±0.2 blocks of the
            // centre on x and z, rising at 0.08 per tick.
            if (level.random.nextFloat() < 0.35f) {
                double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.4;
                double y = pos.getY() + 1.0;
                double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.4;
                level.addParticle(ParticleTypes.CLOUD, x, y, z, 0.0, 0.08, 0.0);
            }
            // Every 40 ticks, or two seconds, a quiet extinguish sound plays locally, with its
            // pitch randomised between 1.4 and 1.6.
            if (level.getGameTime() % 40L == 0L) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.4f, 1.4f + level.random.nextFloat() * 0.2f, false);
            }
        }
    }
}
