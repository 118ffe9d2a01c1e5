// Stand-in for Minecraft's DyedItemColor: a dye colour item component.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
