// Stand-in for Minecraft's FlowingFluid: only what this mod and the stand-in call.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** The source fluid's default state is a source; the flowing one's is not. */
    @Override
    public FluidState defaultFluidState() {
        return new FluidState(this, getSource() == this);
    }
}
