#version 150

uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

// UVs run 0-1 across the glow; the glow fades from its centre to nothing at the edge.
void main() {
    float falloff = 1.0 - smoothstep(0.0, 1.0, length(texCoord0 - vec2(0.5)) * 2.0);
    vec4 color = vertexColor * ColorModulator;
    color.a *= falloff;
    if (color.a < 0.004) {
        discard;
    }
    fragColor = color;
}
