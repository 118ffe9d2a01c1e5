// Stand-in for Minecraft's DoorBlock: only its type is used (instanceof checks).
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock(Properties properties) {
        super(properties);
    }
}
