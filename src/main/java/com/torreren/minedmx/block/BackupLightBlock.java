/*
 * Defines a small directional emergency light block whose orientation and lit state are block
 * state properties. Placement sets FACING, the outline box is picked by FACING, and the emitted
 * light level is read from EMERGENCY_ON. Each placed block gets a BackupLightBlockEntity, and the
 * block hands per-tick work to that entity's static tick method.
 */
package com.torreren.minedmx.block;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.block.entity.BackupLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BackupLightBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = DirectionalBlock.FACING;
    /**
     * The only input to the emitted light level: true gives full brightness 15, false gives 0.
     */
    public static final BooleanProperty EMERGENCY_ON = BooleanProperty.create("emergency_on");

    /**
     * Boxes are in sixteenths of a block: each is a 10 by 10 plate 6 deep, flush with the mounting
     * face opposite FACING. For example, FACING UP sits on the floor, so SHAPE_UP spans y 0 to 6.
     */
    private static final VoxelShape SHAPE_DOWN = Block.box(3, 10, 3, 13, 16, 13);
    private static final VoxelShape SHAPE_UP = Block.box(3, 0, 3, 13, 6, 13);
    private static final VoxelShape SHAPE_NORTH = Block.box(3, 3, 10, 13, 13, 16);
    private static final VoxelShape SHAPE_SOUTH = Block.box(3, 3, 0, 13, 13, 6);
    private static final VoxelShape SHAPE_WEST = Block.box(10, 3, 3, 16, 13, 13);
    private static final VoxelShape SHAPE_EAST = Block.box(0, 3, 3, 6, 13, 13);

    public BackupLightBlock(BlockBehaviour.Properties properties) {
        // noOcclusion stops the small body from being treated as a full occluding cube; hardness
        // is 1.2.
        super(properties.noOcclusion().strength(1.2f));
        // New blocks default to pointing up and unlit until placement sets FACING.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.UP)
            .setValue(EMERGENCY_ON, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or the setValue calls in the constructor would
        // throw.
        builder.add(FACING, EMERGENCY_ON);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Allows any orientation
        // FACING is the clicked face, so the light points away from its mounting surface.
        return this.defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers all six directions, so no default branch is needed.
        return switch (state.getValue(FACING)) {
            case DOWN -> SHAPE_DOWN;
            case UP -> SHAPE_UP;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
        };
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Light depends only on block state, so changing brightness means changing EMERGENCY_ON.
        return state.getValue(EMERGENCY_ON) ? 15 : 0;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BackupLightBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // A ticker is returned only for the backup light entity type, so the cast cannot fail; any
        // other type gets null and does not tick.
        return blockEntityType == ModBlockEntities.BACKUP_LIGHT_BE.get() ?
            (lvl, pos, st, be) -> BackupLightBlockEntity.tick(lvl, pos, st, (BackupLightBlockEntity) be) : null;
    }
}
