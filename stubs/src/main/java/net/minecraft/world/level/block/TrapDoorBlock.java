// Stand-in for Minecraft's TrapDoorBlock: only its type is used (instanceof checks).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(Properties properties) {
        super(properties);
    }
}
