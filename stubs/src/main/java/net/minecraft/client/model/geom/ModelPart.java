// Stand-in for Minecraft's ModelPart: only what this mod calls. It keeps its cubes and children; render writes each cube's quads to the consumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

public final class ModelPart {
    /** A box in model units (1/16 block), with its texture rectangle as 0..1 coordinates. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u0, float v0, float u1, float v1) {}

    // Corners are numbered by bits: 1 = max x, 2 = max y, 4 = max z. Faces: -X, +X, -Y, +Y, -Z, +Z.
    private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
    private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

    public float x, y, z, xRot, yRot, zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(poseStack, consumer, packedLight, packedOverlay, 0xFFFFFFFF);
    }

    /**
     * Always draws; Minecraft's part skips itself and its children when it is not visible.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        poseStack.translate(x / 16.0, y / 16.0, z / 16.0);
        poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        PoseStack.Pose pose = poseStack.last();
        int a = color >>> 24, r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        // Every face gets the same texture rectangle here; Minecraft maps each face to its own
        // area of the box layout.
        for (Cube c : cubes) {
            for (int f = 0; f < 6; f++) {
                for (int i = 0; i < 4; i++) {
                    int corner = FACES[f][i];
                    float px = ((corner & 1) == 0 ? c.minX : c.maxX) / 16f;
                    float py = ((corner & 2) == 0 ? c.minY : c.maxY) / 16f;
                    float pz = ((corner & 4) == 0 ? c.minZ : c.maxZ) / 16f;
                    consumer.addVertex(pose, px, py, pz).setColor(r, g, b, a)
                            .setUv(i == 0 || i == 3 ? c.u0 : c.u1, i < 2 ? c.v0 : c.v1)
                            .setOverlay(packedOverlay).setLight(packedLight)
                            .setNormal(pose, NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]);
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }
}
