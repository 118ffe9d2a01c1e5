/*
 * Builds the triangles on block surfaces lit by a light volume running from start along the
 * direction for distance. Its cross-section is a square of half-width aperture + along·slope.
 * build casts a 5 by 5 grid of rays through the far end and gathers blocks around the hits. Each
 * candidate box face that faces the start and is not buried is clipped to the volume and split
 * into quarter-block tiles. Partly shadowed tiles, judged by Scene.trace rays from the start, are
 * split further. Traces and box shapes are cached for the instance's lifetime.
 */
package com.torreren.minedmx.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SurfaceLightProjector {
    /**
     * Supplies a block's boxes and a ray trace; the callers here treat a null Hit as an
     * unobstructed ray.
     */
    public interface Scene {
        List<AABB> boxes(BlockPos pos);
        Hit trace(Vec3 from, Vec3 to);
    }

    public record Hit(Vec3 position, BlockPos block, Direction face) {}
    public record Vertex(Vec3 position, Direction face, float u, float v) {}
    public record Triangle(Vertex a, Vertex b, Vertex c) {}

    /**
     * Key of the visibility cache; Vec3 compares by value, so an equal point and face reuse one
     * trace.
     */
    private record VisibilityPoint(Vec3 point, Direction face) {}

    private final Scene scene;
    private final Vec3 start, forward, right, up;
    private final double distance, aperture, slope;
    private final Map<VisibilityPoint, Boolean> visibility = new HashMap<>();
    private final Map<BlockPos, List<AABB>> shapes = new HashMap<>();

    private List<AABB> boxes(final BlockPos pos) {
        // Stores an immutable copy as the key, so a mutable position passed in cannot alter a
        // stored key.
        return shapes.computeIfAbsent(pos.immutable(), scene::boxes);
    }

    public SurfaceLightProjector(final Scene scene, final Vec3 start, final Vec3 direction,
        final double distance, final double aperture, final double slope) {
        this.scene = scene;
        this.start = start;
        this.forward = direction.normalize();
        // Near vertical, world up is replaced by +Z to keep the cross product from vanishing; a
        // beam straight down gets right (-1,0,0) and up (0,0,1).
        this.right = forward.cross(Math.abs(forward.y) > 0.92 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0))
            .normalize();
        this.up = right.cross(forward).normalize();
        this.distance = distance;
        // The floor keeps the radius positive, since vertex divides by it.
        this.aperture = Math.max(0.01, aperture);
        this.slope = Math.max(0.0, slope);
    }

    public List<Triangle> build() {
        final Set<BlockPos> candidates = new LinkedHashSet<>();
        final double endRadius = radius(distance);
        // Offsets x·endRadius/2 for x from -2 to 2 reach the edges and the centre of the far
        // square.
        for (int y = -2; y <= 2; y++)
            for (int x = -2; x <= 2; x++) {
                final Vec3 target = start.add(forward.scale(distance))
                    .add(right.scale(x * endRadius / 2))
                    .add(up.scale(y * endRadius / 2));
                final Hit hit = scene.trace(start, target);
                if (hit == null) continue;
                final double along = hit.position.subtract(start).dot(forward);
                // The neighbourhood grows with the beam width at the hit, clamped to 1 to 3: a
                // radius of 5 gives ceil(1.25) = 2, a 5-block cube around the hit.
                final int padding = Math.max(1, Math.min(3, (int) Math.ceil(radius(along) / 4)));
                for (int dz = -padding; dz <= padding; dz++)
                    for (int dy = -padding; dy <= padding; dy++)
                        for (int dx = -padding; dx <= padding; dx++)
                            candidates.add(hit.block.offset(dx, dy, dz).immutable());
            }
        final List<Triangle> result = new ArrayList<>();
        for (final BlockPos pos : candidates) for (final AABB box : boxes(pos)) for (final Direction face : Direction.values()) {
            final Vec3[] p = corners(box, face);
            final Vec3 middle = p[0].add(p[2]).scale(.5);
            if (covered(p, face)) continue;
            final Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
            // Back-face test: the face is kept only if the start lies in front of its plane.
            if (start.subtract(middle).dot(normal) <= 1e-5) continue;
            // Clipping the whole face first rejects faces lying wholly outside the volume before
            // any tiling.
            final List<Vec3> clipped = clip(new ArrayList<>(List.of(p)));
            if (clipped.size() < 3) continue;
            // If the middle and all four corners are lit, every tile of the face is taken as lit
            // without its own traces.
            boolean clearFace = visible(middle, face);
            for (final Vec3 point : p) clearFace &= visible(point, face);
            // Four tiles per block along each edge: a full face gives 4 by 4 tiles of 0.25, and a
            // 0.3-wide edge gives ceil(1.2) = 2.
            final int nx = Math.max(1, (int) Math.ceil(p[0].distanceTo(p[1]) * 4));
            final int ny = Math.max(1, (int) Math.ceil(p[0].distanceTo(p[3]) * 4));
            for (int iy = 0; iy < ny; iy++) for (int ix = 0; ix < nx; ix++) {
                final Vec3 a = point(p, (double) ix / nx, (double) iy / ny);
                final Vec3 b = point(p, (ix + 1.0) / nx, (double) iy / ny);
                final Vec3 c = point(p, (ix + 1.0) / nx, (iy + 1.0) / ny);
                final Vec3 d = point(p, (double) ix / nx, (iy + 1.0) / ny);
                emit(result, a, b, c, d, face, 0, clearFace);
            }
        }
        return result;
    }

    /**
     * Shifts the face 1e-4 along its normal into the neighbouring space and returns true when one
     * box of the block holding the shifted middle contains all four shifted corners, within 1e-6.
     */
    private boolean covered(final Vec3[] p, final Direction face) {
        final Vec3 offset = Vec3.atLowerCornerOf(face.getNormal()).scale(1e-4);
        final Vec3 middle = p[0].add(p[2]).scale(.5).add(offset);
        for (final AABB box : boxes(BlockPos.containing(middle))) {
            boolean contains = true;
            for (final Vec3 point : p) {
                final Vec3 shifted = point.add(offset);
                contains &= shifted.x >= box.minX - 1e-6 && shifted.x <= box.maxX + 1e-6
                    && shifted.y >= box.minY - 1e-6 && shifted.y <= box.maxY + 1e-6
                    && shifted.z >= box.minZ - 1e-6 && shifted.z <= box.maxZ + 1e-6;
            }
            if (contains) return true;
        }
        return false;
    }

    /**
     * Clips one tile, traces its centre and corners, and drops it when none is lit. A partly lit
     * tile is split into four quadrants while depth is below 2, so the finest tile has a quarter
     * of the original edge. At the last level the tile is kept only if its centre is lit.
     */
    private void emit(final List<Triangle> result, final Vec3 a, final Vec3 b, final Vec3 c, final Vec3 d,
        final Direction face, final int depth, final boolean clearFace) {
        final List<Vec3> polygon = clip(new ArrayList<>(List.of(a, b, c, d)));
        if (polygon.size() < 3) return;
        final Vec3 center = a.add(c).scale(.5);
        final boolean middleVisible = clearFace || visible(center, face);
        final boolean[] visible = clearFace ? new boolean[] { true, true, true, true }
            : new boolean[] { visible(a, face), visible(b, face), visible(c, face), visible(d, face) };
        int count = 0;
        for (final boolean value : visible) if (value) count++;
        if (!middleVisible && count == 0) return;
        if (depth < 2 && (!middleVisible || count != 4)) {
            final Vec3 ab = a.lerp(b, .5), bc = b.lerp(c, .5), cd = c.lerp(d, .5), da = d.lerp(a, .5);
            emit(result, a, ab, center, da, face, depth + 1, false);
            emit(result, ab, b, bc, center, face, depth + 1, false);
            emit(result, center, bc, c, cd, face, depth + 1, false);
            emit(result, da, center, cd, d, face, depth + 1, false);
            return;
        }
        if (!middleVisible) return;
        final Vertex first = vertex(polygon.get(0), face);
        // The clipped polygon is convex, so a fan from its first vertex triangulates it.
        for (int i = 1; i + 1 < polygon.size(); i++)
            result.add(new Triangle(first, vertex(polygon.get(i), face), vertex(polygon.get(i + 1), face)));
    }

    /**
     * Aims 0.001 outside the face so the trace ends in open air; a hit within 0.008 of that target
     * counts as reaching the surface itself.
     */
    private boolean visible(final Vec3 source, final Direction face) {
        return visibility.computeIfAbsent(new VisibilityPoint(source, face), ignored -> {
            final Vec3 target = source.add(Vec3.atLowerCornerOf(face.getNormal()).scale(.001));
            final Hit hit = scene.trace(start, target);
            return hit == null || hit.position.distanceTo(target) < .008;
        });
    }

    /**
     * Places the point in the square cross-section at its own depth. At along 10 with aperture 0.5
     * and slope 0.1 the half-width is 1.5, so an offset of 1.5 along right gives u = 1 and -1.5
     * gives u = 0.
     */
    public Vertex vertex(final Vec3 point, final Direction face) {
        final Vec3 relative = point.subtract(start);
        final double r = radius(relative.dot(forward));
        return new Vertex(point, face, (float) (.5 + relative.dot(right) / (2 * r)),
            (float) (.5 + relative.dot(up) / (2 * r)));
    }

    private double radius(final double along) { return aperture + along * slope; }
    /**
     * Signed distance to one side of the volume, positive inside: index 0 is the near cap at 0.01,
     * 1 the far cap, and 2 to 5 the four sides.
     */
    private double plane(final Vec3 point, final int index) {
        final Vec3 relative = point.subtract(start);
        final double along = relative.dot(forward), r = radius(along);
        return switch (index) {
            case 0 -> along - .01;
            case 1 -> distance - along;
            case 2 -> r + relative.dot(right);
            case 3 -> r - relative.dot(right);
            case 4 -> r + relative.dot(up);
            default -> r - relative.dot(up);
        };
    }

    /**
     * Sutherland–Hodgman clipping against the six planes. An edge crossing a plane is cut at t =
     * before / (before - after), and clipping stops early once the polygon is empty.
     */
    private List<Vec3> clip(List<Vec3> polygon) {
        for (int plane = 0; plane < 6 && !polygon.isEmpty(); plane++) {
            final List<Vec3> output = new ArrayList<>();
            Vec3 previous = polygon.get(polygon.size() - 1);
            double before = plane(previous, plane);
            for (final Vec3 current : polygon) {
                final double after = plane(current, plane);
                if ((before >= 0) != (after >= 0))
                    output.add(previous.lerp(current, before / (before - after)));
                if (after >= 0) output.add(current);
                previous = current;
                before = after;
            }
            polygon = output;
        }
        return polygon;
    }

    private static Vec3 point(final Vec3[] p, final double x, final double y) {
        // Maps x and y in [0,1] across the face from p0 along the edges toward p1 and p3.
        return p[0].add(p[1].subtract(p[0]).scale(x)).add(p[3].subtract(p[0]).scale(y));
    }

    /**
     * The corners run around the face so that p0 and p2 are opposite and p1 and p3 are p0's
     * neighbours, which point and the middle calculations rely on.
     */
    private static Vec3[] corners(final AABB b, final Direction face) {
        return switch (face) {
            case NORTH -> new Vec3[] { new Vec3(b.maxX, b.minY, b.minZ), new Vec3(b.minX, b.minY, b.minZ), new Vec3(b.minX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.minZ) };
            case SOUTH -> new Vec3[] { new Vec3(b.minX, b.minY, b.maxZ), new Vec3(b.maxX, b.minY, b.maxZ), new Vec3(b.maxX, b.maxY, b.maxZ), new Vec3(b.minX, b.maxY, b.maxZ) };
            case WEST -> new Vec3[] { new Vec3(b.minX, b.minY, b.minZ), new Vec3(b.minX, b.minY, b.maxZ), new Vec3(b.minX, b.maxY, b.maxZ), new Vec3(b.minX, b.maxY, b.minZ) };
            case EAST -> new Vec3[] { new Vec3(b.maxX, b.minY, b.maxZ), new Vec3(b.maxX, b.minY, b.minZ), new Vec3(b.maxX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.maxZ) };
            case DOWN -> new Vec3[] { new Vec3(b.minX, b.minY, b.maxZ), new Vec3(b.maxX, b.minY, b.maxZ), new Vec3(b.maxX, b.minY, b.minZ), new Vec3(b.minX, b.minY, b.minZ) };
            case UP -> new Vec3[] { new Vec3(b.minX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.maxZ), new Vec3(b.minX, b.maxY, b.maxZ) };
        };
    }
}
