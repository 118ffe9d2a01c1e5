package com.torreren.minedmx.block;

import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.block.entity.FixtureLightHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Shared behaviour of the five DMX fixtures: placing one patches it into a controller, breaking it
 * unpatches it from every loaded controller.
 */
public abstract class DMXFixtureBlock extends Block implements EntityBlock {
    protected DMXFixtureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        FixturePlacementHelper.onPlaced(level, pos, placer);
    }

    /**
     * Server controllers drop the profile and sync the shorter list to clients, so the list
     * indices used as UDP fixture ids stay the same on both sides.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            for (DMXControllerBlockEntity controller : DMXControllerBlockEntity.SERVER_CONTROLLERS) {
                controller.unlinkFixture(pos);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public boolean hasDynamicLightEmission(BlockState state) {
        return true;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return FixtureLightHelper.get(level, pos);
    }
}
