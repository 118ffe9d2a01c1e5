// Stand-in for Minecraft's Fluids: the empty fluid and the two vanilla liquids.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import standin.Ids;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
    });
    public static final FlowingFluid WATER = register("water", new Liquid());
    public static final FlowingFluid LAVA = register("lava", new Liquid());

    private Fluids() {
    }

    private static <F extends Fluid> F register(String name, F fluid) {
        Ids.put(Registries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
        return fluid;
    }

    /** A vanilla liquid: the stand-in keeps only its source form. */
    private static final class Liquid extends FlowingFluid {
        public Fluid getFlowing() {
            return this;
        }

        public Fluid getSource() {
            return this;
        }
    }
}
