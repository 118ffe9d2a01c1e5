// Stand-in for Minecraft's FluidState: only what this mod and the stand-in call.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;

    public FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean isSource() {
        return source;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return fluid + (source ? "[source]" : "");
    }
}
