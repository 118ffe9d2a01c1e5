/*
 * Tracks colored beam hits reported per fixture and target player, drops each hit 150 ms after its
 * last report, and merges hits that fall in the same block into one light source. registerImpact
 * stores a hit and recomputes at once, while tick expires stale hits and recomputes. Each
 * recompute swaps in a new immutable map that getPlayerSpotlight and addSources read. When that
 * map differs from the last one, every position in either map is sent to ColorfulLightingBridge
 * for a refresh. A power outage suppresses all of it: registrations are ignored, tick clears
 * everything, and the calculation returns an empty map.
 */
package com.torreren.minedmx.client;

import com.torreren.minedmx.power.PowerGridManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.erykczy.colorfullighting.common.EntityLightManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BeamImpactLightManager {
    /**
     * A hit older than this is removed, so a beam has to be registered again about every 150 ms to
     * stay lit.
     */
    private static final long BEAM_TIMEOUT_MS = 150L;

    /**
     * Keyed by fixture and target player, so a repeat hit from one fixture on one player replaces
     * the earlier entry instead of adding a second one.
     */
    private static final Map<ImpactKey, BeamHit> ACTIVE_BEAMS = new ConcurrentHashMap<>();
    /**
     * The whole map reference is replaced on each change and never edited in place, so a reader
     * sees either the old set or the new one.
     */
    private static volatile Map<BlockPos, SpotlightSource> publishedSpotlights = Map.of();

    private BeamImpactLightManager() {}

    public static void registerImpact(BlockPos fixturePos, UUID targetPlayer, Vec3 position, float beamWidth,
            int red, int green, int blue, int intensity) {
        if (PowerGridManager.isPowerOut()) {
            return;
        }

        // Because && binds tighter than ||, the colour test rejects only pure black; a beam with
        // any nonzero channel passes.
        if (fixturePos == null || targetPlayer == null || intensity <= 0 || red == 0 && green == 0 && blue == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        // immutable() gives a fixed position for the key, so a mutable BlockPos the caller reuses
        // cannot shift the key later.
        ACTIVE_BEAMS.put(
                new ImpactKey(fixturePos.immutable(), targetPlayer),
                new BeamHit(red, green, blue, intensity, position, now));
        refreshPlayerSpotlights();
    }

    public static void tick() {
        if (PowerGridManager.isPowerOut()) {
            clearPublishedLights();
            return;
        }

        removeExpiredBeams();
        refreshPlayerSpotlights();
    }

    public static SpotlightSource getPlayerSpotlight(BlockPos position) {
        return publishedSpotlights.get(position);
    }

    /**
     * Adds every published spotlight to a Colorful Lighting entity-light batch. Only this method
     * touches Colorful Lighting types, so the rest of the class runs without that mod.
     */
    public static void addSources(EntityLightManager.TickBuilder builder) {
        if (PowerGridManager.isPowerOut()) {
            return;
        }
        for (SpotlightSource source : publishedSpotlights.values()) {
            builder.addLight(source.position(), source.red(), source.green(), source.blue(), source.brightness());
        }
    }

    private static void refreshPlayerSpotlights() {
        Map<BlockPos, SpotlightSource> next = calculatePlayerSpotlights();
        Map<BlockPos, SpotlightSource> previous = publishedSpotlights;
        // Records compare by value, so a recompute that yields the same lights sends no refresh
        // requests.
        if (Objects.equals(previous, next)) {
            return;
        }

        publishedSpotlights = next;
        // Holds the union of old and new positions, so a block whose light vanished is refreshed
        // too; a block in both maps is refreshed only once.
        Map<BlockPos, Boolean> changedPositions = new HashMap<>();
        for (BlockPos position : previous.keySet()) {
            changedPositions.put(position, Boolean.TRUE);
        }
        for (BlockPos position : next.keySet()) {
            changedPositions.put(position, Boolean.TRUE);
        }
        for (BlockPos position : changedPositions.keySet()) {
            ColorfulLightingBridge.requestBlockLightRefresh(position);
        }
    }

    private static Map<BlockPos, SpotlightSource> calculatePlayerSpotlights() {
        if (PowerGridManager.isPowerOut() || ACTIVE_BEAMS.isEmpty()) {
            return Map.of();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return Map.of();
        }

        // Expiring before grouping keeps stale hits out of the mix.
        removeExpiredBeams();
        if (ACTIVE_BEAMS.isEmpty()) {
            return Map.of();
        }

        Map<BlockPos, MixedLight> mixedByPosition = new HashMap<>();
        for (BeamHit hit : ACTIVE_BEAMS.values()) {
            // Hits from several fixtures that land in the same block are summed into one
            // MixedLight.
            BlockPos position = BlockPos.containing(hit.position);
            mixedByPosition.computeIfAbsent(position, ignored -> new MixedLight()).add(hit);
        }

        Map<BlockPos, SpotlightSource> result = new HashMap<>();
        for (Map.Entry<BlockPos, MixedLight> entry : mixedByPosition.entrySet()) {
            MixedLight mixed = entry.getValue();
            // The summed channels can pass 255, so each is capped; for example, two full-intensity
            // red 200 hits give 400, which becomes 255.
            int finalR = Math.min(255, mixed.totalR);
            int finalG = Math.min(255, mixed.totalG);
            int finalB = Math.min(255, mixed.totalB);
            int maxComponent = Math.max(finalR, Math.max(finalG, finalB));
            if (maxComponent <= 0) {
                continue;
            }

            // Scales the strongest intensity and strongest channel onto light levels 1 to 15; for
            // example, intensity 128 with a channel of 255 gives 128/255 × 15 ≈ 7.53, which rounds
            // to 8.
            int brightness = Math.max(1, Math.min(15,
                    Math.round((mixed.maxDimmer / 255.0f) * (maxComponent / 255.0f) * 15.0f)));
            result.put(entry.getKey(), new SpotlightSource(
                    entry.getKey(), finalR, finalG, finalB, brightness));
        }

        return Map.copyOf(result);
    }

    public static void clearPublishedLights() {
        ACTIVE_BEAMS.clear();
        refreshPlayerSpotlights();
    }

    public static void clearFixtureLights(BlockPos fixturePos) {
        if (fixturePos == null) {
            return;
        }

        // Drops this fixture's hits on every player at once.
        ACTIVE_BEAMS.keySet().removeIf(key -> key.fixturePos.equals(fixturePos));
        refreshPlayerSpotlights();
    }

    private static void removeExpiredBeams() {
        long now = System.currentTimeMillis();
        // The test is strictly greater, so a hit exactly 150 ms old is kept for one more pass.
        ACTIVE_BEAMS.entrySet().removeIf(entry -> now - entry.getValue().timestamp > BEAM_TIMEOUT_MS);
    }

    private record BeamHit(int r, int g, int b, int intensity, Vec3 position, long timestamp) {}

    private static final class MixedLight {
        private int totalR;
        private int totalG;
        private int totalB;
        private int maxDimmer;

        private void add(BeamHit hit) {
            // Each channel is scaled by intensity before summing; for example, red 200 at
            // intensity 128 adds round(200 × 0.502) = 100.
            float factor = hit.intensity / 255.0f;
            totalR += Math.round(hit.r * factor);
            totalG += Math.round(hit.g * factor);
            totalB += Math.round(hit.b * factor);
            // Keeps the strongest single intensity, not the sum, for the brightness formula.
            maxDimmer = Math.max(maxDimmer, hit.intensity);
        }
    }

    private record ImpactKey(BlockPos fixturePos, UUID targetPlayer) {}

    public record SpotlightSource(BlockPos position, int red, int green, int blue, int brightness) {}
}
