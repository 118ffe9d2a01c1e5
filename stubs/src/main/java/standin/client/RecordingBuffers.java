// Stand-in support: a MultiBufferSource that records the vertices a frame would draw, per render type.
package standin.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class RecordingBuffers implements MultiBufferSource {
    /** One vertex: its position after the pose matrix and its colour (0..255 each). */
    public static final class Vertex {
        public final float x, y, z;
        public int r = 255, g = 255, b = 255, a = 255;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format("(%.3f %.3f %.3f) rgba %d %d %d %d", x, y, z, r, g, b, a);
        }
    }

    private final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

    /** Sets the render type up as the game does before drawing (its shader supplier runs), then records into it. */
    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // Render state is set up as soon as the buffer is requested and is never cleared, whereas
        // the game's buffer source sets it up and clears it around each draw of a batch.
        renderType.setupRenderState();
        return new Recorder(vertices.computeIfAbsent(renderType, t -> new ArrayList<>()));
    }

    public Map<RenderType, List<Vertex>> vertices() {
        return vertices;
    }

    public void clear() {
        vertices.clear();
    }

    /** One line per render type: vertex count, the colour and alpha range drawn, and where (from the block's corner). */
    public String summary() {
        StringBuilder out = new StringBuilder();
        vertices.forEach((type, list) -> {
            out.append(type).append(": ").append(list.size()).append(" vertices");
            if (!list.isEmpty()) {
                Vertex first = list.get(0);
                int minA = list.stream().mapToInt(v -> v.a).min().getAsInt(), maxA = list.stream().mapToInt(v -> v.a).max().getAsInt();
                DoubleSummaryStatistics x = list.stream().mapToDouble(v -> v.x).summaryStatistics(), y = list.stream().mapToDouble(v -> v.y).summaryStatistics(),
                        z = list.stream().mapToDouble(v -> v.z).summaryStatistics();
                out.append(", rgb ").append(first.r).append(' ').append(first.g).append(' ').append(first.b)
                        .append(", alpha ").append(minA).append("..").append(maxA)
                        .append(String.format(Locale.ROOT, ", x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f", x.getMin(), x.getMax(), y.getMin(), y.getMax(), z.getMin(), z.getMax()));
            }
            out.append('\n');
        });
        return out.toString();
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> out;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            out.add(new Vertex(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            Vertex v = out.get(out.size() - 1);
            v.r = red;
            v.g = green;
            v.b = blue;
            v.a = alpha;
            return this;
        }

        /**
         * UV, overlay, light and normal are dropped here, so only position and colour get
         * recorded, unlike the game's BufferBuilder, which writes those values into each vertex
         * whose format has them.
         */
        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int packedOverlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
