/*
 * Loads the mod through Loader and checks what registration and client setup produce: counts of
 * minedmx ids per registry, a few identity checks, and the entries handed to the renderer, layer,
 * key mapping, shader and client extension registrars.
 */
package com.torreren.minedmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.torreren.minedmx.client.ChoirWearClient;
import com.torreren.minedmx.client.renderer.MineDMXShaders;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Ids;
import standin.Loader;

/** Job 1: loading the mod through the host fills every register and the client setup. */
class LoadingTest {
    /**
     * Counts only ids in the minedmx namespace, so vanilla entries in the same registry are
     * ignored.
     */
    private static long minedmxEntries(ResourceKey<? extends Registry<?>> registry) {
        return Ids.all(registry).keySet().stream().filter(id -> id.getNamespace().equals("minedmx")).count();
    }

    @Test
    void loadingRegistersEverythingUnderMinedmx() {
        Loader loader = Loader.load();

        Map<ResourceKey<? extends Registry<?>>, Integer> expected = Map.of(
                Registries.BLOCK, 15, Registries.ITEM, 29, Registries.BLOCK_ENTITY_TYPE, 13,
                Registries.FLUID, 2, NeoForgeRegistries.Keys.FLUID_TYPES, 1, Registries.DATA_COMPONENT_TYPE, 2,
                Registries.SOUND_EVENT, 1, Registries.CREATIVE_MODE_TAB, 1, Registries.ARMOR_MATERIAL, 1);
        // The registry key is the failure message, so a wrong count names its registry.
        expected.forEach((registry, count) -> assertEquals((long) count, minedmxEntries(registry), registry.toString()));
        assertSame(ModBlocks.FLOOD_ALARM.get(), Ids.get(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minedmx", "flood_alarm")));
        // Flood water found by block and by fluid is the same water.
        assertTrue(ModBlocks.FLOOD_WATER.get().defaultBlockState().getFluidState().getType().isSame(ModFluids.FLOWING_FLOOD.get()));

        assertEquals(7, loader.renderers.getRenderers().size());
        assertTrue(loader.layers.getLayers().containsKey(ChoirWearClient.LONG_CHOIR_SKIRT_LAYER));
        assertEquals(1, loader.keyMappings.getMappings().size());
        // Two shaders, the beam and glow shaders MineDMXRenderTypes draws with.
        assertEquals(2, loader.shaders.getShaders().size());
        assertEquals("minedmx:rendertype_spotlight_beam", MineDMXShaders.spotlightBeamShader().getName());
        assertTrue(loader.clientExtensions.getItemExtensions().containsKey(ModItems.LONG_CHOIR_SKIRT.get()));
        assertTrue(loader.clientExtensions.getFluidTypeExtensions().containsKey(ModFluids.FLOOD_TYPE.get()));
    }
}
