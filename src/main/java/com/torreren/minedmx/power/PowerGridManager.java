/*
 * Models a shared utility grid as a static state machine that moves through normal, flickering,
 * blackout and restoring states. It pushes its state to every player in a dimension. serverTick
 * counts time in calls: it advances the timer, sets the power flag and multiplier for the current
 * state, and plays effects. It then sends a sync payload on a change, or every 60 calls.
 * triggerFlicker, triggerBlackout and restorePower jump straight to a state, and the last two also
 * sync at once. Clients store received values in the volatile client fields, and the query methods
 * combine those with the server flag and registered local power sources.
 */
package com.torreren.minedmx.power;

import com.torreren.minedmx.network.SevereWeatherSyncPayload;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class PowerGridManager {
    private static final Random RANDOM = new Random();

    private static GridState serverGridState = GridState.NORMAL;
    private static boolean serverPowerOut = false;
    private static float serverPowerMultiplier = 1.0f;
    /**
     * Ticks left in the current state. -1 marks a blackout with no timer, and a timed blackout
     * holds at 0 while a storm keeps it from restoring.
     */
    private static int stateTicksRemaining = 0;
    /**
     * The blackout length used when a flicker runs out and escalates; setBlackoutDurationTicks
     * keeps it at 100 or more.
     */
    private static int blackoutDurationTicks = 1200; // 1 minute default
    /**
     * Recomputed on every triggerBlackout call and cleared by restorePower; while it is true,
     * serverTick never restores power.
     */
    private static boolean manualBlackoutActive = false;

    public static boolean isManualBlackout() {
        return manualBlackoutActive;
    }

    /**
     * Client mirror of the server state, written by setClientState from each sync payload;
     * volatile so readers on other threads see the latest write.
     */
    public static volatile boolean clientPowerOut = false;
    public static volatile float clientPowerMultiplier = 1.0f;
    public static volatile boolean clientSevereStorm = false;
    public static volatile boolean clientIsBlizzard = false;
    public record LocalPowerSource(BlockPos pos, int radius, String type) {}
    private static final Map<BlockPos, LocalPowerSource> LOCAL_POWER_SOURCES = new ConcurrentHashMap<>();

    /**
     * Registers a local power source.
     */
    public static void registerLocalSource(BlockPos pos, int radius, String type) {
        if (pos != null) {
            // Key and record both take an immutable copy, so a mutable position the caller reuses
            // cannot shift the entry. Registering the same position again replaces the old source.
            LOCAL_POWER_SOURCES.put(pos.immutable(), new LocalPowerSource(pos.immutable(), radius, type));
        }
    }

    /**
     * Unregisters a local power source.
     */
    public static void unregisterLocalSource(BlockPos pos) {
        if (pos != null) {
            LOCAL_POWER_SOURCES.remove(pos);
        }
    }

    /**
     * Checks if a position is within the range of any registered local power source.
     */
    public static boolean hasLocalPower(BlockPos pos) {
        if (pos == null) return false;
        for (LocalPowerSource source : LOCAL_POWER_SOURCES.values()) {
            // Squared distance is compared against radius squared in double, so a large radius
            // cannot overflow int. Radius 8 covers squared distances up to 64, while radius 50000
            // gives 2.5e9, beyond int range. A negative radius reaches as far as its positive
            // value.
            if (source.pos().distSqr(pos) <= (double) source.radius() * source.radius()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPowerAvailableAt(BlockPos pos) {
        // Local power wins over an outage: a position is powered when the grid is on or when some
        // source covers it.
        return !isPowerOut() || hasLocalPower(pos);
    }

    /**
     * Level-taking overload; the same check as isPowerAvailableAt(pos).
     */
    public static boolean isPowerAvailableAt(Level level, BlockPos pos) {
        return isPowerAvailableAt(pos);
    }

    /**
     * Convenience helper: true if this block/entity is fed by dead power.
     */
    public static boolean isPowerOutAt(BlockPos pos) {
        return !isPowerAvailableAt(pos);
    }

    public static boolean isPowerOutAt(Level level, BlockPos pos) {
        return isPowerOutAt(pos);
    }

    /**
     * Multiplier at a position. Uses the current synchronized global multiplier.
     */
    public static float getPowerMultiplierAt(BlockPos pos) {
        // Neither the position nor local sources affect this result: during an outage it is 0 even
        // inside a source's radius; otherwise it is the client-synced multiplier.
        return isPowerOut() ? 0f : clientPowerMultiplier;
    }

    public static float getPowerMultiplierAt(Level level, BlockPos pos) {
        return getPowerMultiplierAt(pos);
    }

    /**
     * True if grid power is out on either the client or the server side.
     * Note: Local power sources do NOT block this global check; this is for world-scale effects.
     */
    public static boolean isPowerOut() {
        return clientPowerOut || serverPowerOut;
    }

    public static float getPowerMultiplier() {
        if (isPowerOut()) return 0.0f;
        // Returns the client multiplier, not serverPowerMultiplier; the server value arrives here
        // only through a sync payload.
        return clientPowerMultiplier;
    }

    public static GridState getGridState() {
        return serverGridState;
    }

    public static boolean isSevereStorm() {
        return clientSevereStorm;
    }

    public static boolean isBlizzard() {
        return clientIsBlizzard;
    }

    public static void setClientState(boolean severeStorm, boolean isBlizzard, boolean powerOut, float powerMultiplier) {
        clientSevereStorm = severeStorm;
        clientIsBlizzard = isBlizzard;
        clientPowerOut = powerOut;
        clientPowerMultiplier = powerMultiplier;
    }

    public static void serverTick(ServerLevel level, boolean severeStormActive, boolean isBlizzard) {
        // The restoring state counts its own ticks down below.
        if (stateTicksRemaining > 0 && serverGridState != GridState.RESTORING) {
            // A timer at 0 or -1 is not decremented, which keeps an open-ended blackout at -1 and
            // lets a timed one wait at 0.
            stateTicksRemaining--;
        }

        switch (serverGridState) {
            case NORMAL -> {
                serverPowerOut = false;
                serverPowerMultiplier = 1.0f;
            }
            case FLICKERING -> {
                serverPowerOut = false;
                // Randomize power multiplier: short dips, near-zero pops, and partial brownouts.
                if (RANDOM.nextFloat() < 0.35f) {
                    // The first roll gives a brownout between 0.05 and 0.45 in 35% of calls.
                    // Otherwise a second roll gives a dead 0 in 25% of the remaining cases, about
                    // 16% overall. The other 49% or so land between 0.65 and 1.0.
                    serverPowerMultiplier = 0.05f + RANDOM.nextFloat() * 0.4f;
                } else if (RANDOM.nextFloat() < 0.25f) {
                    serverPowerMultiplier = 0.0f;
                } else {
                    serverPowerMultiplier = 0.65f + RANDOM.nextFloat() * 0.35f;
                }
                // Brief arc pops make distant filaments flicker harder during rapid grid instability.
                long flickerTime = level.getGameTime();
                // Pops are at least 12 game ticks apart and then fire with a 28% chance; each pop
                // plays at every player's own position in the dimension.
                if (flickerTime - lastFlickerPopTick >= 12L && RANDOM.nextFloat() < 0.28f) {
                    lastFlickerPopTick = flickerTime;
                    for (ServerPlayer player : level.players()) {
                        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS,
                                0.45f + RANDOM.nextFloat() * 0.25f, 1.6f + RANDOM.nextFloat() * 0.4f);
                    }
                }

                // A flicker of 5 ticks reaches 0 on its fifth call and blacks out then; a duration
                // of 0 blacks out on the first call.
                if (stateTicksRemaining <= 0) {
                    triggerBlackout(level, blackoutDurationTicks, true);
                }
            }
            case BLACKOUT -> {
                serverPowerOut = true;
                serverPowerMultiplier = 0.0f;
                // Timed blackouts restore once their ticks run out and no severe storm is active.
                // Manual blackouts (duration 0 or Integer.MAX_VALUE) never auto-restore.
                if (!manualBlackoutActive && !severeStormActive && stateTicksRemaining == 0) {
                    // The counter must sit exactly at 0, so a blackout that expires during a storm
                    // stays dark and restores on the first call after the storm ends.
                    restorePower(level);
                }
            }
            case RESTORING -> {
                serverPowerOut = false;
                if (stateTicksRemaining > 0) {
                    // Restoring counts down here rather than at the top. The wobble below keeps
                    // the multiplier between 0.70 and 1.00: with 4 ticks left, sin(1.6) is about
                    // 1, giving about 1.00.
                    stateTicksRemaining--;
                    // Sinusoidal voltage wobble while the grid comes back up
                    serverPowerMultiplier = 0.85f + (float) Math.sin(stateTicksRemaining * 0.4f) * 0.15f;
                    // Loud warm-up buzz while the grid back-charges (heavier than flicker buzz).
                    long restoreTime = level.getGameTime();
                    // From restorePower's 60 ticks, the buzz lands when 48, 36, 24, 12 and 0 ticks
                    // remain, five in all; the game-time gap blocks a repeat within 12 ticks.
                    if (stateTicksRemaining % 12 == 0 && restoreTime - lastRestoreBuzzTick >= 12L) {
                        lastRestoreBuzzTick = restoreTime;
                        for (ServerPlayer player : level.players()) {
                            BlockPos p = player.blockPosition();
                            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                                    SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.BLOCKS, 1.3f, 0.55f + RANDOM.nextFloat() * 0.08f);
                            if (RANDOM.nextFloat() < 0.5f) {
                                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS, 0.28f, 1.85f + RANDOM.nextFloat() * 0.15f);
                            }
                            // Sparks are sent only to the player they surround, scattered up to 2
                            // blocks sideways and 1.2 to 2.7 blocks up.
                            level.sendParticles(player, ParticleTypes.ELECTRIC_SPARK, false,
                                    p.getX() + (RANDOM.nextDouble() - 0.5) * 4.0,
                                    p.getY() + 1.2 + RANDOM.nextDouble() * 1.5,
                                    p.getZ() + (RANDOM.nextDouble() - 0.5) * 4.0,
                                    8, 0.4, 0.4, 0.4, 0.12);
                        }
                    }
                    // On the last step the full multiplier overwrites the sine value; the same
                    // call has already played the buzz for 0.
                    if (stateTicksRemaining <= 0) {
                        serverGridState = GridState.NORMAL;
                        serverPowerMultiplier = 1.0f;
                        // Final loud surge pop when grid reaches full voltage.
                        for (ServerPlayer player : level.players()) {
                            BlockPos p = player.blockPosition();
                            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                                    SoundEvents.COPPER_BULB_TURN_ON, SoundSource.BLOCKS, 1.8f, 1.2f);
                        }
                    }
                } else {
                    serverGridState = GridState.NORMAL;
                    serverPowerMultiplier = 1.0f;
                }
            }
        }

        ticksSinceLastSync++;
        // Flickering and restoring force a payload on every call because the multiplier moves each
        // tick. Otherwise a flag change or a multiplier move above 0.01 sends one, and 60 calls
        // without a send trigger one anyway.
        boolean stateChanged = severeStormActive != lastSentSevereStorm
                || isBlizzard != lastSentIsBlizzard
                || serverPowerOut != lastSentPowerOut
                || Math.abs(serverPowerMultiplier - lastSentPowerMultiplier) > 0.01f
                || serverGridState == GridState.FLICKERING
                || serverGridState == GridState.RESTORING;
        if (stateChanged || ticksSinceLastSync >= 60) {
            ticksSinceLastSync = 0;
            // The last-sent values change only when a payload goes out, so drifts of 0.01 or less
            // accumulate until they cross the threshold.
            lastSentSevereStorm = severeStormActive;
            lastSentIsBlizzard = isBlizzard;
            lastSentPowerOut = serverPowerOut;
            lastSentPowerMultiplier = serverPowerMultiplier;
            // This path always sends a thunder shake of 0; storm visual intensity is 1 during a
            // severe storm and 0 otherwise.
            SevereWeatherSyncPayload payload = new SevereWeatherSyncPayload(
                    severeStormActive,
                    isBlizzard,
                    serverPowerOut,
                    serverPowerMultiplier,
                    0.0f,
                    severeStormActive ? 1.0f : 0.0f
            );
            PacketDistributor.sendToPlayersInDimension(level, payload);
        }
    }

    /**
     * Only starts the timer; serverTick causes the blackout when the timer runs out, and it leaves
     * the multiplier unchanged until the next call rolls a new one.
     */
    public static void triggerFlicker(ServerLevel level, int durationTicks) {
        serverGridState = GridState.FLICKERING;
        stateTicksRemaining = durationTicks;
        serverPowerOut = false;
    }

    public static void triggerBlackout(ServerLevel level, int durationTicks, boolean playBoom) {
        serverGridState = GridState.BLACKOUT;
        serverPowerOut = true;
        serverPowerMultiplier = 0.0f;
        // A duration of 0 or less, or Integer.MAX_VALUE, marks an open-ended blackout that only
        // restorePower ends. A non-positive duration is stored as -1, so the countdown never
        // touches it.
        manualBlackoutActive = durationTicks <= 0 || durationTicks == Integer.MAX_VALUE;
        stateTicksRemaining = durationTicks > 0 ? durationTicks : -1;
        if (playBoom) {
            for (ServerPlayer player : level.players()) {
                BlockPos pos = player.blockPosition();
                level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.WEATHER, 5.0f, 0.5f + RANDOM.nextFloat() * 0.2f);
                level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 4.0f, 0.7f);
                level.sendParticles(player, ParticleTypes.ELECTRIC_SPARK, false,
                        pos.getX(), pos.getY() + 3.0, pos.getZ(), 40, 2.0, 1.5, 2.0, 0.2);
            }
        }
        // Synced immediately rather than on the next tick. The storm flags come from the client
        // mirror fields through isSevereStorm and isBlizzard, not from serverTick's arguments, and
        // a boom sends a thunder shake of 1.
        SevereWeatherSyncPayload payload = new SevereWeatherSyncPayload(
                isSevereStorm(),
                isBlizzard(),
                true,
                0.0f,
                playBoom ? 1.0f : 0.0f,
                isSevereStorm() ? 1.0f : 0.0f
        );
        PacketDistributor.sendToPlayersInDimension(level, payload);
    }

    /**
     * Starts a 60-tick restore at multiplier 0.85 and syncs it at once. The lastSent fields are
     * not updated here, but serverTick sends on every call while restoring.
     */
    public static void restorePower(ServerLevel level) {
        manualBlackoutActive = false;
        serverGridState = GridState.RESTORING;
        serverPowerOut = false;
        serverPowerMultiplier = 0.85f;
        stateTicksRemaining = 60;
        SevereWeatherSyncPayload payload = new SevereWeatherSyncPayload(
                isSevereStorm(),
                isBlizzard(),
                false,
                0.85f,
                0.0f,
                isSevereStorm() ? 1.0f : 0.0f
        );
        PacketDistributor.sendToPlayersInDimension(level, payload);
        for (ServerPlayer player : level.players()) {
            BlockPos pos = player.blockPosition();
            level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                    SoundEvents.COPPER_BULB_TURN_ON, SoundSource.BLOCKS, 3.0f, 0.75f);
            level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                    SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2.5f, 0.55f);
            level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                    SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 2.5f, 0.5f);
            level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.5f, 0.95f);
            level.playSound(null, pos.getX(), pos.getY(), pos.getZ(),
                    SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.BLOCKS, 1.7f, 0.55f);
            level.sendParticles(player, ParticleTypes.ELECTRIC_SPARK, false,
                    pos.getX(), pos.getY() + 1.2, pos.getZ(), 30, 1.5, 1.2, 1.5, 0.18);
            player.sendSystemMessage(Component.literal("§a⚡ [Power Grid] Substation breaker re-engaged! Utility power restored."));
        }
    }

    public static void setBlackoutDurationTicks(int ticks) {
        // Values under 100 are raised to 100: 40 becomes 100, and 2400 stays 2400. The new length
        // applies to the next flicker that escalates.
        blackoutDurationTicks = Math.max(100, ticks);
    }

    /**
     * Hold what the last serverTick payload carried, for change detection; payloads from
     * triggerBlackout and restorePower leave them untouched.
     */
    private static boolean lastSentSevereStorm = false;
    private static boolean lastSentIsBlizzard = false;
    private static boolean lastSentPowerOut = false;
    private static float lastSentPowerMultiplier = 1.0f;
    private static int ticksSinceLastSync = 0;
    /**
     * Starting far in the past means the 12-tick spacing never blocks the first pop or buzz: at
     * game time 0 the gap is already 1000.
     */
    private static long lastFlickerPopTick = -1000L;
    private static long lastRestoreBuzzTick = -1000L;

    /**
     * Within serverTick, FLICKERING becomes BLACKOUT when its timer ends, BLACKOUT becomes
     * RESTORING through restorePower, and RESTORING becomes NORMAL after its countdown. Entering
     * FLICKERING, or jumping straight to BLACKOUT or RESTORING, takes an explicit trigger call.
     */
    public enum GridState {
        NORMAL,
        FLICKERING,
        BLACKOUT,
        RESTORING
    }
}
