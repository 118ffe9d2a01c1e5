// Stand-in for Mojang's DefaultVertexFormat: only what this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat("position", "color", "uv0", "uv1", "uv2", "normal");
}
