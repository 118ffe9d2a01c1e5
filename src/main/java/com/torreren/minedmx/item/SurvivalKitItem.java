/*
 * Unpacks a one-per-stack kit into five fixed stacks: 1 flashlight, 4 battery packs, 4 rations, 2
 * medkits and 1 thermal blanket. Outside creative mode it also uses up the kit. Both sides play
 * the two sounds, but only the server hands out items, shrinks the stack and sends the chat
 * message. Any stack the inventory reports it could not take is dropped at the player.
 */
package com.torreren.minedmx.item;

import com.torreren.minedmx.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class SurvivalKitItem extends Item {
    public SurvivalKitItem(Properties properties) {
        // A stack size of 1 means shrink(1) always empties the slot, so one use equals one kit.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Play unfolding / dropping duffel bag cloth sound
        level.playSound(player, player.getX(), player.getY(), player.getZ(), SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0f, 0.9f);
        level.playSound(player, player.getX(), player.getY(), player.getZ(), SoundEvents.ARMOR_EQUIP_GENERIC.value(), SoundSource.PLAYERS, 0.8f, 1.2f);

        // The contents are created only on the server, so the client never makes a second,
        // unsynced copy.
        if (!level.isClientSide) {
            // Give/Drop contents of the Emergency Kit
            giveOrDrop(player, new ItemStack(ModItems.FLASHLIGHT.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.BATTERY_PACK.get(), 4));
            giveOrDrop(player, new ItemStack(ModItems.EMERGENCY_RATIONS.get(), 4));
            giveOrDrop(player, new ItemStack(ModItems.MEDKIT.get(), 2));
            giveOrDrop(player, new ItemStack(ModItems.THERMAL_BLANKET.get(), 1));

            // instabuild is set in creative mode, so creative players keep the kit and can unpack
            // it again and again.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }

            // Passing false sends this to chat rather than the action bar, so it stays after the
            // click.
            player.displayClientMessage(Component.literal("§6[Emergency Kit] §fUnpacked flashlight, batteries, rations, medkits, and thermal blanket!"), false);
        }

        // Returns SUCCESS on the client and CONSUME on the server, matching FlashlightItem.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * When Inventory.add reports failure, the passed stack is spawned as an item entity 0.5 blocks
     * above the player's feet. Its pickup delay is cleared so it can be collected straight away.
     */
    private static void giveOrDrop(Player player, ItemStack itemStack) {
        if (!player.getInventory().add(itemStack)) {
            ItemEntity entity = new ItemEntity(
                    player.level(),
                    player.getX(),
                    player.getY() + 0.5,
                    player.getZ(),
                    itemStack
            );
            entity.setNoPickUpDelay();
            player.level().addFreshEntity(entity);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // The listed counts repeat the hard-coded ones in use(), so the two must be changed
        // together.
        tooltipComponents.add(Component.literal("Heavy-duty waterproof disaster prep kit.").withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.literal("Right-click to unpack essential severe weather supplies:").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.literal(" • 1x Tactical Flashlight").withStyle(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.literal(" • 4x Lithium Battery Packs").withStyle(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.literal(" • 4x Emergency Rations").withStyle(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.literal(" • 2x Trauma Medkits").withStyle(ChatFormatting.DARK_GREEN));
        tooltipComponents.add(Component.literal(" • 1x Thermal Blanket").withStyle(ChatFormatting.DARK_GREEN));
        super.appendHoverText(stack, context, tooltipComponents, isAdvanced);
    }
}
