/*
 * Registers two item data component types, a BlockPos under CONTROLLER_POS and a boolean under
 * FLASHLIGHT_ACTIVE. persistent() gives each one a codec so the value survives saving, and
 * networkSynchronized() gives it a stream codec so clients receive it with the stack.
 */
package com.torreren.minedmx;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE, "minedmx");

    /**
     * A stack that lacks this component has no stored position, and reading it returns null rather
     * than a default.
     */
    public static final Supplier<DataComponentType<BlockPos>> CONTROLLER_POS = DATA_COMPONENTS.registerComponentType(
            "controller_pos",
            builder -> builder
                    .persistent(BlockPos.CODEC)
                    .networkSynchronized(BlockPos.STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<Boolean>> FLASHLIGHT_ACTIVE = DATA_COMPONENTS.registerComponentType(
            "flashlight_active",
            builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
    );
}
