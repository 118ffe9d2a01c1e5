// Stand-in for Minecraft's RenderType: only what this mod and its MineDMXRenderTypes call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_SOLID = new HashMap<>();
    /**
     * Entity format with no texture or shader here; Minecraft's translucent type uses the block
     * format, the block atlas and its own shader.
     */
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 786432, true, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(true));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * Buffer size and the crumbling and sort flags are dropped here, unlike Minecraft, which keeps
     * them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        // No shader shard here; Minecraft's entity types also set their own shader.
        return ENTITY_SOLID.computeIfAbsent(texture, t -> create("entity_solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false)).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    /** Worn armour: its layer texture, drawn cut out with both sides. */
    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return create("armor_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false)).setCullState(NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true));
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public String name() {
        return name;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** A render type made of shards; setting it up sets up each shard in turn. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        private CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public String toString() {
            return name + state.shards;
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            /**
             * Only texture has a default here; Minecraft's builder defaults each state, so unset
             * ones are still applied.
             */
            private RenderStateShard shader, texture = NO_TEXTURE, transparency, cull, lightmap, overlay, writeMask;

            public CompositeStateBuilder setShaderState(ShaderStateShard state) {
                shader = state;
                return this;
            }

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard state) {
                texture = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard state) {
                cull = state;
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
                lightmap = state;
                return this;
            }

            public CompositeStateBuilder setOverlayState(OverlayStateShard state) {
                overlay = state;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
                writeMask = state;
                return this;
            }

            /** The set shards in set-up order; {@code outline} (whether it has an outline pass) does not matter here. */
            public CompositeState createCompositeState(boolean outline) {
                List<RenderStateShard> shards = new ArrayList<>();
                for (RenderStateShard shard : new RenderStateShard[] {shader, texture, transparency, cull, lightmap, overlay, writeMask}) {
                    if (shard != null) shards.add(shard);
                }
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
