package com.torreren.minedmx.block;

import com.torreren.minedmx.ModDataComponents;
import com.torreren.minedmx.api.IDMXReceiver;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.item.DMXLinkerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Auto-patches any newly placed DMX fixture to a controller's universe.
 *
 * <p>Resolution order for target controller:
 * <ol>
 *   <li>The controller bound to the placing player's DMX Linker item.</li>
 *   <li>If the linker isn't bound to a loaded controller, fall back to the
 *       nearest loaded DMX Controller in the same dimension.</li>
 * </ol>
 */
public class FixturePlacementHelper {

    /**
     * Auto-patch the freshly placed fixture at {@code pos} into the correct
     * controller's universe. No-op client-side.
     */
    public static void onPlaced(Level level, BlockPos pos, @Nullable LivingEntity placer) {
        // Patching only happens on the server; the client gets the result through sync.
        if (level.isClientSide) return;

        BlockEntity be = level.getBlockEntity(pos);
        // Blocks without a DMX receiver block entity are ignored.
        if (!(be instanceof IDMXReceiver receiver)) return;

        DMXControllerBlockEntity targetController = null;

        // 1. Prefer the placer's bound controller (via DMX Linker).
        if (placer instanceof Player player) {
            // The main inventory is searched before the offhand, and the first linker bound to a
            // loaded controller wins.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.getItem() instanceof DMXLinkerItem
                    && stack.has(ModDataComponents.CONTROLLER_POS.get())) {
                    BlockPos cPos = stack.get(ModDataComponents.CONTROLLER_POS.get());
                    // isLoaded is checked first so looking up the block entity never loads a
                    // chunk.
                    if (cPos != null && level.isLoaded(cPos)
                        && level.getBlockEntity(cPos) instanceof DMXControllerBlockEntity c) {
                        targetController = c;
                        break;
                    }
                }
            }
            if (targetController == null) {
                // Offhand is checked only when no usable linker was found in the main inventory.
                for (ItemStack stack : player.getInventory().offhand) {
                    if (stack.getItem() instanceof DMXLinkerItem
                        && stack.has(ModDataComponents.CONTROLLER_POS.get())) {
                        BlockPos cPos = stack.get(ModDataComponents.CONTROLLER_POS.get());
                        if (cPos != null && level.isLoaded(cPos)
                            && level.getBlockEntity(cPos) instanceof DMXControllerBlockEntity c) {
                            targetController = c;
                            break;
                        }
                    }
                }
            }
        }

        // 2. Fallback: nearest loaded controller in this level.
        if (targetController == null && !DMXControllerBlockEntity.SERVER_CONTROLLERS.isEmpty()) {
            // Squared distance avoids a square root; ties keep the controller seen first.
            double bestDistSq = Double.MAX_VALUE;
            for (DMXControllerBlockEntity c : DMXControllerBlockEntity.SERVER_CONTROLLERS) {
                // Controllers in other dimensions or already removed are skipped even if still
                // listed.
                if (c.getLevel() == level && !c.isRemoved()) {
                    double d = c.getBlockPos().distSqr(pos);
                    if (d < bestDistSq) {
                        bestDistSq = d;
                        targetController = c;
                    }
                }
            }
        }

        // When no controller is found the fixture stays unpatched and nothing else happens.
        if (targetController != null) {
            targetController.patchFixture(pos, receiver);
        }
    }
}
