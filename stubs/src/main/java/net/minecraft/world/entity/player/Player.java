// Stand-in for Minecraft's Player: inventory, abilities, cooldowns and messages, only what this mod and the host use.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import standin.Trace;

/**
 * drop only places the stack at eye height less 0.3, with no throw, pickup delay or thrower,
 * unlike Minecraft, which tosses it along the look with a 40-tick delay; messages are printed
 * through Trace instead of reaching a client's chat or action bar.
 */
public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.cooldowns = new ItemCooldowns(level::getGameTime);
    }

    /** True while the eyes are within reach (4.5 blocks, 5 in creative) plus distance of the block's box. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(0, Math.max(pos.getX() - eye.x, eye.x - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - eye.y, eye.y - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - eye.z, eye.z - pos.getZ() - 1));
        double reach = (abilities.instabuild ? 5.0 : 4.5) + distance;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> setItemInHand(InteractionHand.MAIN_HAND, stack);
            case OFFHAND -> setItemInHand(InteractionHand.OFF_HAND, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            case BODY -> { }
        }
    }

    private String side() {
        return level().isClientSide ? "[client] " : "[server] ";
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Trace.print(side() + (actionBar ? "action bar: " : "chat: ") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        Trace.print(side() + "chat: " + message.getString());
    }

    /** Throws the stack out in front of the player as an item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }
}
