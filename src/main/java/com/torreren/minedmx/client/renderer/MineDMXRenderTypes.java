package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for the spotlight beams and glows: translucent quads in the NEW_ENTITY format,
 * drawn with the two MineDMX shaders. The shaders are looked up when a frame draws, not when the
 * type is built, since they only exist once the register-shaders event has run.
 */
public final class MineDMXRenderTypes extends RenderType {
    /**
     * Built once per texture and reused every frame, so each frame's beams share one buffer.
     */
    private static final Map<ResourceLocation, RenderType> BEAMS = new ConcurrentHashMap<>();
    private static final RenderType GLOW = create("minedmx_spotlight_glow", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(MineDMXShaders::spotlightGlowShader))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private MineDMXRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Beams fade to zero alpha along their length, so they blend translucently, draw both faces
     * and leave the depth buffer alone.
     */
    public static RenderType spotlightBeam(ResourceLocation texture) {
        return BEAMS.computeIfAbsent(texture, t -> create("minedmx_spotlight_beam", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder()
                        .setShaderState(new ShaderStateShard(MineDMXShaders::spotlightBeamShader))
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }

    /**
     * Source and surface glows take no texture; their UVs only run 0-1 across the glow for the
     * shader's falloff.
     */
    public static RenderType spotlightGlow() {
        return GLOW;
    }
}
