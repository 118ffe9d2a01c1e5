// Stand-in for Minecraft's Fluid: only what this mod and the stand-in call.
package net.minecraft.world.level.material;

import standin.Ids;

public abstract class Fluid {
    public boolean isSame(Fluid other) {
        return this == other;
    }

    public FluidState defaultFluidState() {
        return new FluidState(this, false);
    }

    @Override
    public String toString() {
        Object id = Ids.idOf(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
