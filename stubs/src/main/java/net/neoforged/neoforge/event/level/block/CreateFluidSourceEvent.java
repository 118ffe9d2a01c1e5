// Stand-in for NeoForge's CreateFluidSourceEvent: asks whether a fluid may turn into a new source block.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public class CreateFluidSourceEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private boolean canConvert;

    public CreateFluidSourceEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        // NeoForge's event starts from the fluid state's canConvertToSource check; this stub
        // starts from whether the state already is a source.
        this.canConvert = state.getFluidState().isSource();
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public boolean canConvert() {
        return canConvert;
    }

    public void setCanConvert(boolean canConvert) {
        this.canConvert = canConvert;
    }
}
