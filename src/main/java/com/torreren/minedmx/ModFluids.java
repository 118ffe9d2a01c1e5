package com.torreren.minedmx;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Flood water as a fluid: FLOOD is the source, FLOWING_FLOOD the flowing form. Both point at
 * ModBlocks.FLOOD_WATER as their block, so a check by block and a check by fluid find the same
 * water.
 */
public class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "minedmx");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "minedmx");

    public static final DeferredHolder<FluidType, FluidType> FLOOD_TYPE = FLUID_TYPES.register("flood_water",
            () -> new FluidType(FluidType.Properties.create()));

    /**
     * Both fluids share these properties, so isSame on either is true for both. The fluid
     * suppliers are lambdas because the holders below are not assigned yet.
     */
    private static final BaseFlowingFluid.Properties PROPERTIES =
            new BaseFlowingFluid.Properties(FLOOD_TYPE, () -> ModFluids.FLOOD.get(), () -> ModFluids.FLOWING_FLOOD.get()).block(ModBlocks.FLOOD_WATER);

    public static final DeferredHolder<Fluid, BaseFlowingFluid> FLOOD = FLUIDS.register("flood_water",
            () -> new BaseFlowingFluid.Source(PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid> FLOWING_FLOOD = FLUIDS.register("flowing_flood_water",
            () -> new BaseFlowingFluid.Flowing(PROPERTIES));
}
