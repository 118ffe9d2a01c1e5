// Stand-in for Minecraft's RenderShape: only what this mod uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
