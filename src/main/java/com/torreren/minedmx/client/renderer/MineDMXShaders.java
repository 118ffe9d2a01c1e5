/*
 * Loads the two spotlight shader programs with the entity vertex format during shader registration
 * and keeps each instance handed to its callback in a static field. The accessors return those
 * instances and throw a NullPointerException with a message if asked before the matching callback
 * has run.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.Objects;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

public final class MineDMXShaders {
    private static ShaderInstance spotlightBeamShader;
    private static ShaderInstance spotlightGlowShader;

    private MineDMXShaders() {
    }

    /**
     * Both shaders use the NEW_ENTITY format, so vertices must supply position, colour, UV,
     * overlay, light and normal, as the renderer's vertex calls do.
     */
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("minedmx", "rendertype_spotlight_beam"),
                        DefaultVertexFormat.NEW_ENTITY),
                shader -> spotlightBeamShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("minedmx", "rendertype_spotlight_glow"),
                        DefaultVertexFormat.NEW_ENTITY),
                shader -> spotlightGlowShader = shader);
    }

    public static ShaderInstance spotlightBeamShader() {
        return Objects.requireNonNull(spotlightBeamShader, "MineDMX spotlight beam shader has not loaded yet.");
    }

    public static ShaderInstance spotlightGlowShader() {
        return Objects.requireNonNull(spotlightGlowShader, "MineDMX spotlight glow shader has not loaded yet.");
    }
}
