package com.torreren.minedmx.item;

import com.torreren.minedmx.ModDataComponents;
import com.torreren.minedmx.api.IDMXReceiver;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Right-click a DMX controller to bind the linker to it, then right-click a fixture to patch it
 * into that controller. Fixtures placed while carrying a bound linker patch into it by themselves.
 */
public class DMXLinkerItem extends Item {
    public DMXLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof DMXControllerBlockEntity) && !(be instanceof IDMXReceiver)) {
            return InteractionResult.PASS;
        }
        // Binding and patching happen on the server; the client only reports success.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        if (be instanceof DMXControllerBlockEntity controller) {
            stack.set(ModDataComponents.CONTROLLER_POS.get(), pos.immutable());
            tell(context.getPlayer(), "DMX Linker bound to controller \"" + controller.getSetName() + "\".");
            return InteractionResult.SUCCESS;
        }

        BlockPos controllerPos = stack.get(ModDataComponents.CONTROLLER_POS.get());
        if (controllerPos == null) {
            tell(context.getPlayer(), "Right-click a DMX Controller first to bind this linker.");
        } else if (level.isLoaded(controllerPos)
                && level.getBlockEntity(controllerPos) instanceof DMXControllerBlockEntity controller) {
            // A fixture is in one controller: leave the others first, as breaking it does.
            for (DMXControllerBlockEntity other : DMXControllerBlockEntity.SERVER_CONTROLLERS) {
                if (other != controller) {
                    other.unlinkFixture(pos);
                }
            }
            controller.patchFixture(pos, (IDMXReceiver) be);
            tell(context.getPlayer(), "Fixture patched into \"" + controller.getSetName() + "\".");
        } else {
            tell(context.getPlayer(), "The bound DMX Controller is not loaded.");
        }
        return InteractionResult.SUCCESS;
    }

    private static void tell(Player player, String message) {
        if (player != null) {
            player.displayClientMessage(Component.literal(message), true);
        }
    }
}
