/*
 * Defines the street lamp's state, a horizontal FACING plus a LIT flag. It also creates the lamp's
 * block entity and hands every StreetLightBlockEntity a ticker on both sides. Placement fixes
 * FACING once, and the per-tick behaviour lives in StreetLightBlockEntity.tick.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.entity.StreetLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Street lamp whose arm faces the player who placed it; LIT follows darkness and grid power.
 */
public class StreetLightBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions are allowed, so a lamp never points up or down, whatever
     * face was clicked.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public StreetLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement sets only FACING, so every newly placed lamp starts with LIT false.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player looks, so its opposite points back at the
        // player. A player looking north places a lamp with FACING south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StreetLightBlockEntity(pos, state);
    }

    /**
     * Ticks on both sides: the client tick is the one whose light refresh reaches Colorful
     * Lighting.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The lambda casts without a check, and the comparison with STREET_LIGHT_BE is what makes
        // that cast hold. Any other type gets no ticker.
        return blockEntityType == ModBlockEntities.STREET_LIGHT_BE.get() ?
            (lvl, pos, st, be) -> StreetLightBlockEntity.tick(lvl, pos, st, (StreetLightBlockEntity) be) : null;
    }
}
