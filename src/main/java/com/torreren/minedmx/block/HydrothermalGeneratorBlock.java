/*
 * Defines the hydrothermal generator block, with an ACTIVE flag in its state and a ticker on both
 * sides that forwards to HydrothermalGeneratorBlockEntity.tick. The per-tick work lives in the
 * block entity. This block only drops the position's source from PowerGridManager when the block
 * is replaced by a different one.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.entity.HydrothermalGeneratorBlockEntity;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Hydrothermal generator; ACTIVE is set while a heat source below powers it. Its ticker runs on
 * both sides, the client one making the steam.
 */
public class HydrothermalGeneratorBlock extends Block implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public HydrothermalGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is inactive, so a newly placed generator starts idle.
        this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HydrothermalGeneratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // There is no side check here, so both server and client get the ticker. The type
        // comparison guards the unchecked cast inside the lambda, and other block entity types get
        // null.
        return blockEntityType == ModBlockEntities.HYDROTHERMAL_GENERATOR_BE.get() ?
            (lvl, pos, st, be) -> HydrothermalGeneratorBlockEntity.tick(lvl, pos, st, (HydrothermalGeneratorBlockEntity) be) : null;
    }

    /**
     * The tick that would unregister the source stops with the block, so removal drops it here.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Toggling ACTIVE swaps the state for one of the same block and still calls onRemove.
        // Without this check, every toggle would unregister the generator's source.
        if (!state.is(newState.getBlock())) {
            PowerGridManager.unregisterLocalSource(pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
