// Stand-in for Minecraft's StainedGlassBlock: only its type is used (instanceof checks).
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(Properties properties) {
        super(properties);
    }
}
