// Stand-in for Minecraft's DirectionalBlock: only what this mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    protected DirectionalBlock(Properties properties) {
        super(properties);
    }
}
