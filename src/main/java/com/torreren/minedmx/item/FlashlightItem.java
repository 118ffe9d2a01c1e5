/*
 * Keeps a flashlight's on/off flag as a data component on a single-item stack. Right-click flips
 * the flag, plays a click pitched by the new state and, on the client, shows ON or OFF in the
 * action bar. While the flag is on and that exact stack is in either hand, each client inventory
 * tick marks the block a short way along the player's gaze, so FixtureLightHelper rebuilds colored
 * light there. The tooltip reads the same flag through isActive.
 */
package com.torreren.minedmx.item;

import com.torreren.minedmx.ModDataComponents;
import com.torreren.minedmx.block.entity.FixtureLightHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlashlightItem extends Item {
    public FlashlightItem(Properties properties) {
        // Forcing a stack size of 1 keeps the toggle per flashlight, since a component on a larger
        // stack would switch every item in it at once.
        super(properties.stacksTo(1));
    }

    /**
     * Null-safe and defaulting to false when the component is absent, so a newly made flashlight
     * starts off.
     */
    public static boolean isActive(ItemStack stack) {
        return stack != null && stack.getOrDefault(ModDataComponents.FLASHLIGHT_ACTIVE.get(), false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean current = isActive(stack);
        boolean next = !current;

        // Store toggle state of flashlight in the tool's item stack
        stack.set(ModDataComponents.FLASHLIGHT_ACTIVE.get(), next);

        // Play UI click sound with higher or lower pitch based on toggle state
        level.playSound(player, player.getX(), player.getY(), player.getZ(), SoundEvents.UI_BUTTON_CLICK, SoundSource.PLAYERS, 0.6f, next ? 1.8f : 1.4f);

        // Only the client shows the state text, and passing true puts it in the action bar rather
        // than chat.
        if (level.isClientSide) {
            if (next) {
                player.displayClientMessage(Component.literal("Flashlight: ").append(Component.literal("ON").withStyle(ChatFormatting.GREEN)), true);
            } else {
                player.displayClientMessage(Component.literal("Flashlight: ").append(Component.literal("OFF").withStyle(ChatFormatting.GRAY)), true);
            }
        }

        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Returning first on an inactive flag keeps this tick cheap for flashlights that are
        // switched off.
        if (!isActive(stack)) return;

        if (entity instanceof Player player) {
            // Check if the player is holding the flashlight in either hand
            boolean isHeld = (player.getMainHandItem() == stack || player.getOffhandItem() == stack);
            // The check uses == identity, so only this exact stack instance in the main or off
            // hand counts, not another stack with equal contents.
            if (!isHeld) return;

            // Mark the block the beam points at so its colored lighting gets rebuilt.
            if (level.isClientSide) {
                // Example: eyes at (0.5, 65.62, 0.5) looking straight along +X give a target of
                // (4.0, 65.62, 0.5), and containing floors that to block (4, 65, 0).
                Vec3 look = player.getViewVector(1.0F);
                // Spotlight target 3.5 blocks in front of the player's eyes
                Vec3 target = player.getEyePosition().add(look.scale(3.5));
                BlockPos targetPos = BlockPos.containing(target);
                FixtureLightHelper.markColoredLightDirty(level, targetPos);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // Shows the same flag as use(), with bold green for ON and dark gray for OFF, followed by
        // a fixed usage hint.
        boolean active = isActive(stack);
        if (active) {
            tooltipComponents.add(Component.literal("Beam: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("ON").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)));
        } else {
            tooltipComponents.add(Component.literal("Beam: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("OFF").withStyle(ChatFormatting.DARK_GRAY)));
        }
        tooltipComponents.add(Component.literal("Right-click to toggle high-intensity spotlight beam.").withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, context, tooltipComponents, isAdvanced);
    }
}
