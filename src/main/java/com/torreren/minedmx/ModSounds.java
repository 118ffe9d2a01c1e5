/*
 * Registers the flood alarm sound event in a deferred register under "minedmx", as a
 * variable-range event whose id matches its registry name.
 */
package com.torreren.minedmx;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Never instantiated. The class only holds static registry fields.
     */
    private ModSounds() {
    }

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "minedmx");

    public static final DeferredHolder<SoundEvent, SoundEvent> FLOOD_ALARM =
            SOUND_EVENTS.register("flood_alarm",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("minedmx", "flood_alarm")));
}
