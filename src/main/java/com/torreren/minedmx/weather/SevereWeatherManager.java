package com.torreren.minedmx.weather;

import com.torreren.minedmx.MineDMX;
import com.torreren.minedmx.network.SevereWeatherSyncPayload;
import com.torreren.minedmx.power.PowerGridManager;

import java.time.LocalDate;
import java.time.Month;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.GAME)
public class SevereWeatherManager {

    private static final Random RANDOM = new Random();
    private static boolean severeStormActive = false;
    private static int stormDurationRemaining = 0;
    private static int stormAge = 0;

    // State tracking for triggering realistic thunder storms and generation outages
    private static boolean outageTriggeredThisStorm = false;
    private static int outageFlickerAge = 400;
    private static boolean wasThunderingLastTick = false;
    private static int nextThunderTicks = 80;

    // Enforces a 30-second warning window before storm begins
    private static int pendingStormTicks = 0;
    private static int pendingStormDuration = 0;
    private static boolean pendingFlood = false;
    private static final int STORM_WARNING_TICKS = 600;
    private static int pendingVisualSyncTicks = 0;

    public static boolean isSevereStormActive() {
        return severeStormActive;
    }

    /**
     * Schedules a Severe Thunderstorm to begin after a 30-second warning.
     */
    public static void startSevereStorm(ServerLevel level, int durationTicks) {
        scheduleSevereStorm(level, durationTicks, false);
    }

    public static void startSevereFlood(ServerLevel level, int durationTicks) {
        scheduleSevereStorm(level, durationTicks, true);
    }

    private static void scheduleSevereStorm(ServerLevel level, int durationTicks, boolean flood) {
        // A second request while a storm is active or pending is dropped, not queued.
        if (severeStormActive || pendingStormTicks > 0) return;
        pendingStormTicks = STORM_WARNING_TICKS;
        pendingVisualSyncTicks = 0;
        pendingStormDuration = durationTicks;
        pendingFlood = flood;
        // Vanilla weather is cleared for the warning, so the clouds seen come only from the synced
        // visual intensity.
        level.setWeatherParameters(0, 0, false, false);
        // Phone alerts (optional bridge)
        try {
            // Optional bridge looked up by name. If it is absent, or warnAll throws, the wrapped
            // exception is swallowed and scheduling continues.
            Class<?> phoneBridge = Class.forName("com.example.phones.PhoneAlertBridge");
            phoneBridge.getMethod("warnAll", ServerLevel.class, String.class)
                    .invoke(null, level, flood
                            ? "Flash flood warning — storm in 30 seconds"
                            : "Severe storm warning — storm in 30 seconds");
        } catch (ReflectiveOperationException ignored) {}
        syncStormVisual(level, 0.25F);
        MineDMX.LOGGER.info("Severe {} warning issued; thunder clouds rolling in, activation in 30 seconds",
                flood ? "flood" : "storm");
    }

    private static void activateSevereStorm(ServerLevel level, int durationTicks) {
        severeStormActive = true;
        // A duration of zero or less picks a random 6000 to 11999 ticks.
        stormDurationRemaining = durationTicks > 0 ? durationTicks : 6000 + RANDOM.nextInt(6000);
        stormAge = 0;

        outageTriggeredThisStorm = false;
        // Drawn once a storm, 400 to 599 ticks in.
        outageFlickerAge = 400 + RANDOM.nextInt(200);
        nextThunderTicks = 40 + RANDOM.nextInt(40);

        level.setWeatherParameters(0, stormDurationRemaining, true, true);

        // Set the flags directly on the level's saved data as well
        if (level.getLevelData() instanceof ServerLevelData sld) {
            sld.setThundering(true);
            sld.setRaining(true);
        }
        // Marks thunder as already seen so the onset check doesn't treat the thunder this method
        // just turned on as a new vanilla storm.
        wasThunderingLastTick = true;

        syncStormVisual(level, 1.0F);
        MineDMX.LOGGER.info("Severe Thunderstorm activated for {} ticks", stormDurationRemaining);
    }

    private static int powerRestoreDelayTicks = 0;

    public static void stopSevereStorm(ServerLevel level) {
        severeStormActive = false;
        stormDurationRemaining = 0;
        stormAge = 0;
        outageTriggeredThisStorm = false;

        // The restore only counts down later in onLevelTick, once storm and flood are both clear.
        if (PowerGridManager.isPowerOut()) {
            // 5-second (100-tick) delay before grid restoration
            powerRestoreDelayTicks = 100;
        } else {
            powerRestoreDelayTicks = 0;
        }

        syncStormVisual(level, 0.0F);
        MineDMX.LOGGER.info("Severe Thunderstorm deactivated. Grid restoration scheduled in 5s.");
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // State is static and shared, so only the overworld drives it; ticking every dimension
        // would advance timers several times per game tick.
        if (level.dimension() != Level.OVERWORLD) return;

        boolean isThundering = (level.getLevelData() instanceof ServerLevelData sld && sld.isThundering()) || level.isThundering();

        // Warning phase: clouds roll in for 30 seconds
        if (pendingStormTicks > 0) {
            // Progress runs 0 to 1 over the warning. At 300 ticks left, progress is 0.5 and
            // intensity is 0.25 + 0.375 = 0.625. The 0.98 cap leaves full intensity for
            // activation.
            float progress = 1.0F - pendingStormTicks / (float) STORM_WARNING_TICKS;
            // Post-decrement with a reset to 20 sends a sync on the first warning tick and then
            // every 21 ticks.
            if (pendingVisualSyncTicks-- <= 0) {
                pendingVisualSyncTicks = 20;
                syncStormVisual(level, Math.min(0.98F, 0.25F + progress * 0.75F));
            }
            pendingStormTicks--;
            if (pendingStormTicks == 0) {
                boolean flood = pendingFlood;
                int duration = pendingStormDuration;
                pendingFlood = false;
                activateSevereStorm(level, duration);
                // The flood gets the requested duration, not the randomized one picked in
                // activateSevereStorm.
                if (flood) SevereFloodManager.startFlood(level, duration);
            }
            // Tracked during the warning too, so weather changes in the warning window aren't read
            // as a fresh onset once it ends.
            wasThunderingLastTick = isThundering;
            return;
        }

        // Random chance of a severe storm when vanilla thunder starts
        if (isThundering && !wasThunderingLastTick && !severeStormActive) {
            // 35% chance on each vanilla thunder onset, for 8000 to 13999 ticks after the 600-tick
            // warning.
            float stormChance = 0.35f;
            if (RANDOM.nextFloat() < stormChance) {
                int stormDuration = 8000 + RANDOM.nextInt(6000);
                startSevereStorm(level, stormDuration);
            }
        }

        // Clear active storm as soon as vanilla clears up
        if (severeStormActive && stormAge > 100 && !isThundering && !level.isRaining()) {
            stopSevereStorm(level);
        }
        wasThunderingLastTick = isThundering;

        // Flood tick
        SevereFloodManager.serverTick(level, severeStormActive);

        boolean isBlizzard = false;
        if (severeStormActive) {
            // Winter months from the system clock
            LocalDate today = LocalDate.now();
            Month currentMonth = today.getMonth();
            boolean isWinterMonth = currentMonth == Month.DECEMBER || currentMonth == Month.JANUARY || currentMonth == Month.FEBRUARY;

            // A blizzard also happens if any player stands where it is cold enough to snow
            boolean coldBiomePresent = isWinterMonth;
            for (ServerPlayer player : level.players()) {
                var biome = level.getBiome(player.blockPosition());
                if (biome.value().coldEnoughToSnow(player.blockPosition())) {
                    coldBiomePresent = true;
                    break;
                }
            }
            isBlizzard = coldBiomePresent;
        }

        // Tick the power grid
        PowerGridManager.serverTick(level, severeStormActive, isBlizzard);

        // Automatic power restore: once the storm is fully over (no active flag
        // and vanilla weather has cleared) and the flood is inactive, restore
        // power after the delay has elapsed.
        if (PowerGridManager.isPowerOut() && !PowerGridManager.isManualBlackout()) {
            boolean stormGone = !severeStormActive && !isThundering;
            boolean floodGone = SevereFloodManager.getPhase() == SevereFloodManager.FloodPhase.INACTIVE;
            if (stormGone && floodGone) {
                // Only a countdown a storm scheduled runs: 100 ticks from a stop during an outage,
                // or 120 from the last tick the storm or flood was still active. Other outages end
                // by the grid's own timer.
                if (powerRestoreDelayTicks > 0) {
                    powerRestoreDelayTicks--;
                    if (powerRestoreDelayTicks == 0) {
                        PowerGridManager.restorePower(level);
                        MineDMX.LOGGER.info("Storm and flood clear: power auto-restored with audio cues!");
                    }
                }
            } else {
                // Storm or flood still active, reset the delay window
                powerRestoreDelayTicks = 120;
            }
        } else {
            // Manual blackouts never auto-restore, and any pending countdown is dropped.
            powerRestoreDelayTicks = 0;
        }

        if (!severeStormActive) return;

        stormAge++;
        if (stormDurationRemaining > 0) {
            stormDurationRemaining--;
            if (stormDurationRemaining <= 0) {
                stopSevereStorm(level);
                return;
            }
        }

        // Power flicker roughly 20-30 seconds into the storm
        if (!outageTriggeredThisStorm && stormAge >= outageFlickerAge) {
            outageTriggeredThisStorm = true;
            PowerGridManager.triggerFlicker(level, 300);
        }

        // Lightning every 3 to 8 seconds with screen shake visual
        nextThunderTicks--;
        if (nextThunderTicks <= 0) {
            // 60 to 159 ticks is 3 to just under 8 seconds. The first strike comes 40 to 79 ticks
            // after activation.
            nextThunderTicks = 60 + RANDOM.nextInt(100);
            triggerSevereLightning(level);
        }
    }

    private static void syncStormVisual(ServerLevel level, float intensity) {
        SevereWeatherSyncPayload visualPacket = new SevereWeatherSyncPayload(
                severeStormActive,
                false,
                PowerGridManager.isPowerOut(),
                PowerGridManager.getPowerMultiplier(),
                0.0F,
                Math.max(0.0F, Math.min(1.0F, intensity))
        );
        PacketDistributor.sendToPlayersInDimension(level, visualPacket
        );
    }

    private static void triggerSevereLightning(ServerLevel level) {
        // With no players there is no strike, sound or shake packet.
        if (level.players().isEmpty()) return;

        // Pick a random in-game player as the target
        ServerPlayer targetPlayer = level.players().get(RANDOM.nextInt(level.players().size()));
        BlockPos playerPos = targetPlayer.blockPosition();

        // Pick a random position 20 to 59 blocks horizontally offset from the player on each axis
        int offsetX = (RANDOM.nextBoolean() ? 1 : -1) * (20 + RANDOM.nextInt(40));
        int offsetZ = (RANDOM.nextBoolean() ? 1 : -1) * (20 + RANDOM.nextInt(40));
        BlockPos targetPos = playerPos.offset(offsetX, 0, offsetZ);

        // Find the actual top surface block at those coordinates
        BlockPos strikePos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, targetPos);

        // Spawn visual-only (non-damaging) lightning bolt entity
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(strikePos.getX() + 0.5, strikePos.getY(), strikePos.getZ() + 0.5);
            // Visual only, so it sets no fires and deals no damage.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }

        // Play a loud, low-pitched thunder sound at the strike position
        float thunderPitch = 0.55f + RANDOM.nextFloat() * 0.25f;
        // A null player sends the sound to everyone in range. A volume above 1 widens how far it
        // is heard.
        level.playSound(
                null,
                strikePos.getX(), strikePos.getY(), strikePos.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER,
                12.0F,
                thunderPitch
        );

        // Trigger screen shaking on clients via custom packet
        SevereWeatherSyncPayload shakePacket = new SevereWeatherSyncPayload(
                severeStormActive,
                false,
                PowerGridManager.isPowerOut(),
                PowerGridManager.getPowerMultiplier(),
                1.25F, // shake strength
                1.0F
        );
        // Every player in the dimension gets the shake, not just the target.
        PacketDistributor.sendToPlayersInDimension(level, shakePacket);
    }
}
