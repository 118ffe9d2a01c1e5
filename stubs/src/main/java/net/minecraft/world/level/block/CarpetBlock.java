// Stand-in for Minecraft's CarpetBlock: only its type is used (instanceof checks).
package net.minecraft.world.level.block;

public class CarpetBlock extends Block {
    public CarpetBlock(Properties properties) {
        super(properties);
    }
}
