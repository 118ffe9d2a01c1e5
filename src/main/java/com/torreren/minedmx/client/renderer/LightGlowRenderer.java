/*
 * Draws a fixture's light as three layers: a camera-facing tapered beam quad, a square glow at the
 * lens, and glow triangles laid onto the block surfaces the light cone reaches. Beam length comes
 * from a block ray trace that steps past the fixture's own block. The surface triangles are built
 * by SurfaceLightProjector and cached per fixture position in a static map that is cleared
 * whenever a different level is passed. renderSpotlight also registers the local player with
 * BeamImpactLightManager when the player stands unshadowed inside the beam.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torreren.minedmx.client.BeamImpactLightManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class LightGlowRenderer {
    /**
     * Packed light with both block and sky light at their maximum of 15 in each half, so beam and
     * glow ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final long CACHE_TICKS = 4L;
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png");
    /**
     * Keyed by fixture block position; keys are only meaningful for cachedLevel, which is why a
     * level change clears the map.
     */
    private static final Map<BlockPos, Projection> PROJECTIONS = new HashMap<>();
    private static Level cachedLevel;

    private LightGlowRenderer() {
    }

    /**
     * Same as the full overload with dynamic-light publishing turned on.
     */
    public static void renderSpotlight(Level level, BlockPos origin, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 startVec, Vec3 direction, float maxDistance, float beamWidth, float feather, int r, int g, int b, int intensity, int packedOverlay) {
        renderSpotlight(level, origin, poseStack, bufferSource, startVec, direction, maxDistance, beamWidth, feather, r, g, b, intensity, packedOverlay, true);
    }

    public static void renderSpotlight(Level level, BlockPos origin, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 startVec, Vec3 direction, float maxDistance, float beamWidth, float feather, int r, int g, int b, int intensity, int packedOverlay, boolean publishDynamicLights) {
        if (!canRender(level, r, g, b, intensity)) return;
        Vec3 axis = direction.normalize();
        Projection projection = projectionFor(level, origin, startVec, axis, maxDistance, beamWidth, feather, true);
        renderVolumetricBeam(origin, poseStack, bufferSource, startVec, axis, beamWidth, feather, projection.beamLength, r, g, b, intensity, OverlayTexture.NO_OVERLAY);
        renderSourceGlow(origin, poseStack, bufferSource, startVec, axis, Math.max(0.12F, beamWidth * 0.45F), r, g, b, intensity, OverlayTexture.NO_OVERLAY);
        renderProjectedGlow(origin, poseStack, bufferSource, projection, r, g, b, intensity, OverlayTexture.NO_OVERLAY);
        if (publishDynamicLights) lightPlayerInBeam(level, origin, startVec, axis, projection.beamLength, beamWidth, r, g, b, intensity);
    }

    public static float clippedBeamLength(Level level, Vec3 startVec, Vec3 direction, float maxDistance) {
        return clippedBeamLength(level, null, startVec, direction, maxDistance);
    }

    /**
     * A null ignoredBlock means no block is skipped, so the fixture's own housing can end the
     * trace; a null level gives the unclipped maxDistance.
     */
    public static float clippedBeamLength(Level level, BlockPos ignoredBlock, Vec3 startVec, Vec3 direction, float maxDistance) {
        if (level == null) return maxDistance;
        return lengthToHit(startVec, maxDistance, traceBeam(level, ignoredBlock, startVec, direction.normalize(), maxDistance));
    }

    /** Renders only the projected surface glow, without the volumetric beam. */
    public static void renderGlow(Level level, BlockPos origin, Vec3 startVec, Vec3 direction, float maxDistance, float radius, int r, int g, int b, int intensity, PoseStack poseStack, MultiBufferSource bufferSource) {
        if (!canRender(level, r, g, b, intensity)) return;
        Vec3 axis = direction.normalize();
        Projection projection = projectionFor(level, origin, startVec, axis, maxDistance, radius, 0.5F, false);
        renderProjectedGlow(origin, poseStack, bufferSource, projection, r, g, b, intensity, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Nothing is drawn without a level, with zero alpha or with black colour. Grid-fed fixtures
     * already pass zero alpha during an outage; the backup light, and street lights on local
     * power, shine through it.
     */
    private static boolean canRender(Level level, int r, int g, int b, int alpha) { return level != null && alpha > 0 && (r != 0 || g != 0 || b != 0); }

    /**
     * When exact is false, as in renderGlow, width is a glow radius and a fixed 0.04 aperture is
     * used instead of the beam taper.
     */
    private static Projection projectionFor(Level level, BlockPos fixturePos, Vec3 start, Vec3 axis, float maxDistance, float width, float edgeFade, boolean exact) {
        if (cachedLevel != level) { PROJECTIONS.clear(); cachedLevel = level; }
        final long gameTime = level.getGameTime();
        Projection cached = PROJECTIONS.get(fixturePos);
        // A cached projection is reused when its flag matches, the start is within 0.05 blocks,
        // the axis within about a third of a degree, and the distance and widths are nearly equal;
        // it is also kept past four ticks except on the tick whose value mod 4 equals the position
        // hash mod 4, so fixtures rebuild on staggered ticks.
        if (cached != null && cached.exact == exact && (gameTime - cached.cachedAt < CACHE_TICKS || Math.floorMod(gameTime, CACHE_TICKS) != Math.floorMod(fixturePos.hashCode(), CACHE_TICKS)) && cached.start.distanceToSqr(start) < 0.0025 && cached.axis.dot(axis) > 0.99998 && Math.abs(cached.maxDistance - maxDistance) < 0.01F && Math.abs(cached.width - width) < 0.02F && Math.abs(cached.edgeFade - edgeFade) < 0.02F) return cached;

        BlockHitResult hit = traceBeam(level, fixturePos, start, axis, maxDistance);
        float beamLength = lengthToHit(start, maxDistance, hit);
        // Worked example for exact, width 0.5, beamLength 10, edgeFade 0.5: 0.5 + 10*0.5*0.08 =
        // 0.9, times 1.19 gives a radius of about 1.071, matching the far half-width of the
        // volumetric beam plus a margin.
        float radius = exact ? Math.max(0.25F, width + beamLength * width * 0.08F) * (1.12F + edgeFade * 0.14F) : width * 1.16F;
        float apertureRadius = exact ? Math.max(0.04F, width * 0.18F) : 0.04F;
        // Cone spread per block, from the aperture to the radius at the hit; with the numbers
        // above, (1.071 - 0.09) / 10 is about 0.098. The 0.25 floor stops very short beams from
        // giving huge slopes.
        double divergence = Math.max(0.0, (radius - apertureRadius) / Math.max(0.25, beamLength));
        SurfaceLightProjector projector = new SurfaceLightProjector(new SurfaceLightProjector.Scene() {
            @Override public List<AABB> boxes(BlockPos pos) {
                // The fixture's own block casts no shadow on its light, and unloaded chunks are
                // treated as empty so the projector never loads them.
                if (pos.equals(fixturePos) || !level.hasChunkAt(pos)) return List.of();
                return level.getBlockState(pos).getVisualShape(level, pos, CollisionContext.empty()).toAabbs().stream().map(box -> box.move(pos)).toList();
            }
            @Override public SurfaceLightProjector.Hit trace(Vec3 from, Vec3 to) {
                Vec3 delta = to.subtract(from);
                BlockHitResult result = traceBeam(level, fixturePos, from, delta.normalize(), (float) delta.length());
                // Reuses traceBeam so secondary rays also pass through the housing; a miss is
                // reported as null.
                return result.getType() == HitResult.Type.BLOCK ? new SurfaceLightProjector.Hit(result.getLocation(), result.getBlockPos(), result.getDirection()) : null;
            }
        }, start, axis, maxDistance, apertureRadius, divergence);
        List<SurfaceLightProjector.Triangle> quads = projector.build();
        // Hit point pushed 0.18 blocks out of the struck face along its normal; null when the beam
        // reaches full length without a block.
        Vec3 impact = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.18)) : null;
        Projection projection = new Projection(start, axis, maxDistance, width, edgeFade, exact, gameTime, beamLength, impact, quads);
        PROJECTIONS.put(fixturePos.immutable(), projection);
        // Eviction runs only past 256 entries and drops those older than forty ticks, so the map
        // can stay above 256 when all entries are recent.
        if (PROJECTIONS.size() > 256) PROJECTIONS.entrySet().removeIf(entry -> gameTime - entry.getValue().cachedAt > CACHE_TICKS * 10L);
        return projection;
    }

    private static void renderProjectedGlow(BlockPos fixturePos, PoseStack poseStack, MultiBufferSource bufferSource, Projection projection, int r, int g, int b, int alpha, int overlay) {
        if (projection.quads.isEmpty()) return;
        // Each triangle is sent as four vertices with c repeated, so the four-vertex primitive
        // collapses onto the triangle.
        VertexConsumer consumer = bufferSource.getBuffer(MineDMXRenderTypes.spotlightGlow());
        PoseStack.Pose pose = poseStack.last();
        int outerAlpha = clampAlpha(alpha * 0.72F);
        for (SurfaceLightProjector.Triangle triangle : projection.quads) {
            projectedVertex(pose, consumer, triangle.a(), fixturePos, r, g, b, outerAlpha, overlay);
            projectedVertex(pose, consumer, triangle.b(), fixturePos, r, g, b, outerAlpha, overlay);
            projectedVertex(pose, consumer, triangle.c(), fixturePos, r, g, b, outerAlpha, overlay);
            projectedVertex(pose, consumer, triangle.c(), fixturePos, r, g, b, outerAlpha, overlay);
        }
    }

    private static void projectedVertex(PoseStack.Pose pose, VertexConsumer consumer, SurfaceLightProjector.Vertex vertex, BlockPos fixturePos, int r, int g, int b, int alpha, int overlay) {
        Vec3 normal = Vec3.atLowerCornerOf(vertex.face().getNormal());
        // The 0.0015-block lift along the face normal keeps the glow just above the surface so it
        // does not depth-fight with the block face.
        addGlowVertex(pose, consumer, vertex.position().add(normal.scale(0.0015)), fixturePos, vertex.u(), vertex.v(), r, g, b, alpha, overlay, normal);
    }

    private static void addGlowVertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, BlockPos fixturePos, float u, float v, int r, int g, int b, int alpha, int overlay, Vec3 normal) {
        // Positions are made relative to the fixture block's lower corner, the same origin the
        // beam vertices use.
        consumer.addVertex(pose, (float) (point.x - fixturePos.getX()), (float) (point.y - fixturePos.getY()), (float) (point.z - fixturePos.getZ()))
                .setColor(r, g, b, alpha).setUv(u, v).setOverlay(overlay).setLight(FULL_BRIGHT).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void renderVolumetricBeam(BlockPos fixturePos, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 start, Vec3 axis, float width, float edgeFade, float beamLength, int r, int g, int b, int alpha, int overlay) {
        VertexConsumer consumer = bufferSource.getBuffer(MineDMXRenderTypes.spotlightBeam(BEAM_TEXTURE));
        float startWidth = Math.max(0.04F, width * 0.18F);
        // Widths are half-widths, since addBeamPlane offsets both ways along side. For width 0.5
        // and length 10 the plane goes from 0.09 to 0.9 on each side of the axis.
        float endWidth = Math.max(startWidth, width + beamLength * width * 0.08F);
        // With alpha 255 and edgeFade 0.5 the beam fades from round(255*0.29) = 74 at the lens to
        // round(255*0.07) = 18 at the far end.
        int startAlpha = clampAlpha(alpha * (0.25F + edgeFade * 0.08F));
        int endAlpha = clampAlpha(alpha * (0.05F + edgeFade * 0.04F));
        Vec3 localStart = start.subtract(fixturePos.getX(), fixturePos.getY(), fixturePos.getZ());
        Vec3 localEnd = localStart.add(axis.scale(beamLength));
        Vec3 cameraOffset = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(start);
        // Crossing the axis with the direction to the camera gives a side vector so the single
        // plane contains the axis and turns its face toward the viewer.
        Vec3 side = axis.cross(cameraOffset);
        // When the camera sits on the beam axis the cross product vanishes, so a fixed world axis
        // is used, X when the beam is near vertical so the result is not zero too.
        if (side.lengthSqr() < 1.0E-6) side = axis.cross(Math.abs(axis.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0));
        side = side.normalize();
        PoseStack.Pose pose = poseStack.last();
        addBeamPlane(pose, consumer, localStart, localEnd, side, startWidth, endWidth, r, g, b, startAlpha, endAlpha, overlay);
    }

    private static void addBeamPlane(PoseStack.Pose pose, VertexConsumer consumer, Vec3 localStart, Vec3 localEnd, Vec3 side, float startWidth, float endWidth, int r, int g, int b, int startAlpha, int endAlpha, int overlay) {
        Vec3 start0 = localStart.subtract(side.scale(startWidth)); Vec3 start1 = localStart.add(side.scale(startWidth));
        Vec3 end1 = localEnd.add(side.scale(endWidth)); Vec3 end0 = localEnd.subtract(side.scale(endWidth));
        // u runs across the beam and v runs from 1 at the lens to 0 at the far end, so the texture
        // stretches along the full length.
        beamVertex(pose, consumer, start0, 0.0F, 1.0F, r, g, b, startAlpha, overlay); beamVertex(pose, consumer, start1, 1.0F, 1.0F, r, g, b, startAlpha, overlay);
        beamVertex(pose, consumer, end1, 1.0F, 0.0F, r, g, b, endAlpha, overlay); beamVertex(pose, consumer, end0, 0.0F, 0.0F, r, g, b, endAlpha, overlay);
    }

    private static void beamVertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, float u, float v, int r, int g, int b, int alpha, int overlay) { consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z).setColor(r, g, b, alpha).setUv(u, v).setOverlay(overlay).setLight(FULL_BRIGHT).setNormal(pose, 0.0F, 1.0F, 0.0F); }

    private static void renderSourceGlow(BlockPos fixturePos, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 start, Vec3 axis, float width, int r, int g, int b, int alpha, int overlay) {
        // Builds a square perpendicular to the beam; X is the reference axis for near-vertical
        // beams so the cross product stays non-zero.
        Vec3 side = axis.cross(Math.abs(axis.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = side.cross(axis).normalize();
        // For beamWidth 0.5 the caller passes max(0.12, 0.225) = 0.225, giving a half-side of
        // about 0.47 blocks.
        float radius = width * 2.1F;
        VertexConsumer consumer = bufferSource.getBuffer(MineDMXRenderTypes.spotlightGlow());
        PoseStack.Pose pose = poseStack.last();
        int apexAlpha = clampAlpha(alpha * 0.20F);
        Vec3 a = start.subtract(side.scale(radius)).subtract(up.scale(radius)), b0 = start.add(side.scale(radius)).subtract(up.scale(radius));
        Vec3 c = start.add(side.scale(radius)).add(up.scale(radius)), d = start.subtract(side.scale(radius)).add(up.scale(radius));
        addGlowVertex(pose, consumer, a, fixturePos, 0.0F, 0.0F, r, g, b, apexAlpha, overlay, axis);
        addGlowVertex(pose, consumer, b0, fixturePos, 1.0F, 0.0F, r, g, b, apexAlpha, overlay, axis);
        addGlowVertex(pose, consumer, c, fixturePos, 1.0F, 1.0F, r, g, b, apexAlpha, overlay, axis);
        addGlowVertex(pose, consumer, d, fixturePos, 0.0F, 1.0F, r, g, b, apexAlpha, overlay, axis);
    }

    private static void lightPlayerInBeam(Level level, BlockPos fixturePos, Vec3 start, Vec3 axis, float beamLength, float width, int r, int g, int b, int alpha) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.level() != level) return;
        // Tests a point at 55% of the player's height rather than the feet.
        Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.55, 0.0);
        Vec3 toPlayer = center.subtract(start);
        double along = toPlayer.dot(axis);
        // The player must be between 0.2 blocks past the lens and 0.35 blocks beyond where the
        // beam stops.
        if (along <= 0.2 || along > beamLength + 0.35) return;
        double perpendicular = toPlayer.subtract(axis.scale(along)).length();
        double startWidth = Math.max(0.04, width * 0.18);
        // Radius of the lit cone at the player's distance; for width 0.5 and along 5 it is 0.09 +
        // 0.2 = 0.29, and half the player's bounding width is added before comparing.
        double endWidth = startWidth + along * (width * 0.08);
        if (perpendicular > endWidth + player.getBbWidth() * 0.5) return;
        double distance = toPlayer.length();
        BlockHitResult occluded = traceBeam(level, fixturePos, start, toPlayer.normalize(), (float) distance);
        // A block hit counts as shadowing only when it lies more than 0.25 blocks short of the
        // player, so a hit at the player's own position does not block the light.
        if (occluded.getType() == HitResult.Type.BLOCK && occluded.getLocation().distanceTo(start) < distance - 0.25) return;
        BeamImpactLightManager.registerImpact(fixturePos, player.getUUID(), center, width, r, g, b, alpha);
    }

    private static BlockHitResult traceBeam(Level level, BlockPos fixturePos, Vec3 start, Vec3 axis, float maxDistance) {
        Vec3 cursor = start;
        // The clip is retried up to 23 times, stepping 0.08 blocks past each hit on the
        // fixture's own block, so the housing does not stop the beam: 22 steps cover a block's
        // diagonal (about 1.73), so the cursor gets out at any aim. If every attempt hits the
        // fixture, the result is a miss at full length.
        for (int attempted = 0; attempted < 23; attempted++) {
            double remaining = maxDistance - cursor.distanceTo(start);
            if (remaining <= 0.0) break;
            // Uses visual block shapes and ignores fluids, so the beam passes through water and
            // lava.
            BlockHitResult result = level.clip(new ClipContext(cursor, cursor.add(axis.scale(remaining)), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (result.getType() != HitResult.Type.BLOCK || fixturePos == null || !result.getBlockPos().equals(fixturePos)) return result;
            cursor = result.getLocation().add(axis.scale(0.08));
        }
        Vec3 end = start.add(axis.scale(maxDistance));
        return BlockHitResult.miss(end, Direction.getNearest(axis.x, axis.y, axis.z), BlockPos.containing(end));
    }

    /**
     * A block hit yields at least 0.25 blocks of beam even when the surface touches the lens; a
     * miss yields the full maxDistance.
     */
    private static float lengthToHit(Vec3 start, float maxDistance, BlockHitResult result) { return result.getType() == HitResult.Type.BLOCK ? (float) Math.max(0.25, result.getLocation().distanceTo(start)) : maxDistance; }
    /**
     * Rounds, then clamps into the 0 to 255 byte range, so scaled alphas above 255 saturate and
     * negative ones become 0.
     */
    private static int clampAlpha(float value) { return Math.max(0, Math.min(255, Math.round(value))); }

    /**
     * width is the beam width the projection was built with, compared on cache lookup.
     */
    private record Projection(Vec3 start, Vec3 axis, float maxDistance, float width, float edgeFade, boolean exact, long cachedAt, float beamLength, Vec3 impactCenter, List<SurfaceLightProjector.Triangle> quads) {
    }
}
