// Stand-in for Minecraft's FenceBlock: only its type is used (instanceof checks).
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }
}
