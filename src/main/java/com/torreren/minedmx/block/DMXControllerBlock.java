package com.torreren.minedmx.block;

import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.client.ClientHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Holds one DMX universe. Right-clicking with an empty hand opens its settings screen on the
 * client; the controller has no ticker, it only sends when its channels change.
 */
public class DMXControllerBlock extends Block implements EntityBlock {
    public DMXControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DMXControllerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // With something in hand the click goes on to the item (a linker binds this controller).
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        // ClientHooks loads screen classes, so it is only reached on the client.
        if (level.isClientSide && level.getBlockEntity(pos) instanceof DMXControllerBlockEntity controller) {
            ClientHooks.openControllerScreen(pos, controller.getSetName());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
