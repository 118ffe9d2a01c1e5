/*
 * Exercises severe storms, power outages, floods and the blocks that answer them by running
 * commands and ticks through a Host, then checking world state, manager state and the lines
 * gathered in Trace. Each test builds a fresh Host with host(), which also empties the shared
 * Trace buffer, and finishes with end(), because the storm, flood and grid managers keep static
 * state that would otherwise carry into the next test. Time passes only through tick(), which
 * steps in chunks and prunes block-change lines so the buffer stays small. The helpers count(),
 * last() and fogFar() read the assertions back out of Trace.LINES.
 */
package com.torreren.minedmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Month;
import java.util.List;

import com.torreren.minedmx.block.FloodAlarmBlock;
import com.torreren.minedmx.block.StreetLightBlock;
import com.torreren.minedmx.block.entity.FloodAlarmBlockEntity;
import com.torreren.minedmx.power.PowerGridManager;
import com.torreren.minedmx.power.PowerGridManager.GridState;
import com.torreren.minedmx.weather.SevereFloodManager;
import com.torreren.minedmx.weather.SevereFloodManager.FloodPhase;
import com.torreren.minedmx.weather.SevereWeatherManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CreateFluidSourceEvent;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Trace;

/** Jobs 12-21: severe weather, power outages, floods and the gear that answers them, played through the host. */
class WeatherPowerFloodTest {
    /**
     * Echo is turned off and the shared buffer emptied before the Host is built, so Trace.contains
     * and count only see lines from the current test.
     */
    private static Host host() {
        Trace.echo = false;
        Trace.LINES.clear();
        return new Host();
    }

    /** Leaves no storm, flood or outage behind for the next test (the managers' state is static). */
    private static void end(Host h) {
        // The storm is stopped only if one is running; the weather, flood and grid resets then run
        // whether or not the test used them, and 61 more ticks let the server act on them before
        // the host closes.
        if (SevereWeatherManager.isSevereStormActive()) SevereWeatherManager.stopSevereStorm(h.server);
        h.run("/weather clear");
        SevereFloodManager.clearAll(h.server);
        PowerGridManager.restorePower(h.server);
        tick(h, 61);
        h.close();
    }

    /** Lets time pass, dropping the block-change lines as they come (a flood makes tens of thousands). */
    private static void tick(Host h, int ticks) {
        // Steps in chunks of at most six ticks: for ticks=20 the loop calls h.tick(6) three times
        // and then h.tick(2), since min(6, 20-18) is 2. Pruning between chunks stops a flood's
        // block lines from piling up, while lines with any other prefix stay.
        for (int i = 0; i < ticks; i += 6) {
            h.tick(Math.min(6, ticks - i));
            Trace.LINES.removeIf(l -> l.startsWith("[server] block "));
        }
    }

    private static BlockState at(Host h, int x, int y, int z) {
        return h.server.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * True only for the mod's own flood water block, not for vanilla water.
     */
    private static boolean flooded(Host h, int x, int y, int z) {
        return at(h, x, y, z).is(ModBlocks.FLOOD_WATER.get());
    }

    private static long count(String part) {
        return Trace.LINES.stream().filter(l -> l.contains(part)).count();
    }

    /**
     * Returns the newest matching line; if nothing matches, get(-1) on the empty list throws.
     */
    private static String last(String part) {
        List<String> lines = Trace.LINES.stream().filter(l -> l.contains(part)).toList();
        return lines.get(lines.size() - 1);
    }

    private static float fogFar() {
        // Takes the text after the first ".." in the latest fog line, up to the next space or
        // comma, so text such as "12.0..96.5 colour" yields 96.5.
        return Float.parseFloat(last("[render] fog").split("\\.\\.")[1].split("[ ,]")[0]);
    }

    private static boolean lit(Host h, int x, int y, int z) {
        // getValue throws if the block at that position has no LIT property.
        return at(h, x, y, z).getValue(StreetLightBlock.LIT);
    }

    @Test
    void severeStormWarnsStrikesFlickersIntoABlackoutAndEndsByDuration() {
        Host h = host();
        // 650 ticks are reported as 32s: the tick count divided by 20, with the half second
        // dropped.
        h.run("/weather severe 650");
        assertTrue(Trace.contains("Weather set to Severe Thunderstorm (32s)"));
        // 599 ticks into the 600-tick warning, the storm itself has not yet begun.
        tick(h, 599);
        assertFalse(SevereWeatherManager.isSevereStormActive());
        // Pulls each stormVisualIntensity value out of the trace; the warning must log more than
        // 25 of them, end above 0.9 and never drop from one line to the next.
        List<Float> warning = Trace.LINES.stream().filter(l -> l.contains("stormVisualIntensity="))
                .map(l -> Float.parseFloat(l.replaceAll(".*stormVisualIntensity=([0-9.]+).*", "$1"))).toList();
        assertTrue(warning.size() > 25 && warning.get(warning.size() - 1) > 0.9f);
        for (int i = 1; i < warning.size(); i++) assertTrue(warning.get(i) >= warning.get(i - 1));
        tick(h, 1);
        assertTrue(SevereWeatherManager.isSevereStormActive() && h.server.isThundering());
        // 600 ticks into the 650-tick storm, the grid is expected to be flickering but not yet
        // dark.
        tick(h, 600);
        assertEquals(GridState.FLICKERING, PowerGridManager.getGridState());
        List<LightningBolt> bolts = h.server.entities().stream().filter(e -> e instanceof LightningBolt).map(e -> (LightningBolt) e).toList();
        assertTrue(bolts.size() >= 3);
        for (LightningBolt bolt : bolts) {
            // Each bolt must be visual only and lie at least 19 blocks from x=0 along x, and
            // within 61 blocks on both axes.
            assertTrue(bolt.isVisualOnly() && Math.abs(bolt.getX()) >= 19 && Math.abs(bolt.getX()) < 61 && Math.abs(bolt.getZ()) < 61);
        }
        assertTrue(count("sound minecraft:entity.lightning_bolt.thunder") >= bolts.size() && Trace.contains("thunderShake=1.25"));
        // Whether the storm is a blizzard depends on the real calendar month, so the expected
        // trace flag is worked out the same way here.
        Month month = java.time.LocalDate.now().getMonth();
        boolean winter = month == Month.DECEMBER || month == Month.JANUARY || month == Month.FEBRUARY;
        assertEquals(winter, Trace.contains("severeStormActive=true, isBlizzard=true"));
        // The 50 extra ticks pass the 650-tick duration (600 + 50), so both the severe storm and
        // vanilla thunder have ended.
        tick(h, 50);
        assertFalse(SevereWeatherManager.isSevereStormActive() || h.server.isThundering());
        // The blackout is only reached 300 ticks after the storm, not during it.
        tick(h, 300);
        assertEquals(GridState.BLACKOUT, PowerGridManager.getGridState());
        // After /flood clear, 130 ticks are enough for the restored-power message to appear and
        // for isPowerOut to turn false.
        h.run("/flood clear");
        tick(h, 130);
        assertTrue(Trace.contains("Utility power restored") && !PowerGridManager.isPowerOut());
        end(h);
    }

    @Test
    void vanillaThunderSometimesStartsASevereStorm() {
        Host h = host();
        int started = 0, missed = 0;
        // A severe storm follows vanilla thunder only sometimes, so thunder is retried up to 60
        // times until both outcomes have been seen; an intensity of 0.25 on the first tick marks a
        // severe warning.
        for (int i = 0; i < 60 && (started == 0 || missed == 0); i++) {
            Trace.LINES.clear();
            h.run("/weather thunder");
            tick(h, 1);
            if (Trace.contains("stormVisualIntensity=0.25")) {
                started++;
                // Once the 600-tick warning is over the storm must be active; it is stopped at
                // once so the next attempt starts with no storm.
                tick(h, 600);
                assertTrue(SevereWeatherManager.isSevereStormActive());
                SevereWeatherManager.stopSevereStorm(h.server);
            } else {
                missed++;
            }
            h.run("/weather clear");
            tick(h, 1);
        }
        assertTrue(started > 0 && missed > 0);
        end(h);
    }

    @Test
    void severeFloodWarnsThirtySecondsThenFloodsWithTheStorm() {
        Host h = host();
        // A 200-tick storm preceded by a 30-second warning: after 600 ticks the flood is
        // accumulating along with the storm, and when the storm ends 200 ticks later the flood
        // switches to standing water.
        h.run("/weather severe_flood 200");
        assertTrue(Trace.contains("Flood warning issued; storm begins in 30 seconds."));
        tick(h, 600);
        assertTrue(SevereWeatherManager.isSevereStormActive());
        assertEquals(FloodPhase.ACCUMULATING, SevereFloodManager.getPhase());
        tick(h, 200);
        assertFalse(SevereWeatherManager.isSevereStormActive());
        assertEquals(FloodPhase.STANDING_WAIT, SevereFloodManager.getPhase());
        assertTrue(flooded(h, 0, 64, 0));
        end(h);
    }

    @Test
    void powerOutageCommandsAndTheClientState() {
        Host h = host();
        h.run("/poweroutage trigger 400");
        assertTrue(Trace.contains("Power outage triggered for 20 seconds!") && PowerGridManager.clientPowerOut);
        tick(h, 300);
        assertEquals(GridState.BLACKOUT, PowerGridManager.getGridState());
        tick(h, 101);
        assertFalse(PowerGridManager.clientPowerOut);
        assertTrue(Trace.contains("[client] sound minecraft:block.copper_bulb.turn_on"));
        h.run("/poweroutage flicker 40");
        h.run("/poweroutage status");
        assertTrue(Trace.contains("flickering for 2s") && Trace.contains("State: FLICKERING"));
        tick(h, 40);
        assertEquals(GridState.BLACKOUT, PowerGridManager.getGridState());
        h.run("/poweroutage trigger");
        assertTrue(Trace.contains("Power will stay off indefinitely"));
        tick(h, 300);
        assertTrue(PowerGridManager.clientPowerOut);
        h.run("/poweroutage restore");
        assertTrue(Trace.contains("Power restored with electrical surge.") && !PowerGridManager.clientPowerOut);
        end(h);
    }

    @Test
    void floodRisesSpreadsWaitsAndDrainsTopDownIntoGrass() {
        Host h = host();
        // The dirt and mud just below the flood's first layer must come back as grass after
        // draining, and the spot under the stone at (10,65,10) must still flood.
        h.server.setBlock(new BlockPos(3, 63, 3), Blocks.DIRT.defaultBlockState(), 3);
        h.server.setBlock(new BlockPos(4, 63, 3), Blocks.MUD.defaultBlockState(), 3);
        h.server.setBlock(new BlockPos(10, 65, 10), Blocks.STONE.defaultBlockState(), 3);
        // A basin dug two deep, which the water runs down into.
        h.run("break -6 63 0");
        h.run("break -6 62 0");
        // 130 ticks with a maximum depth of 2 are reported as 6s.
        h.run("/flood trigger 130 2");
        assertTrue(Trace.contains("(6s, max depth: 2 blocks)"));
        tick(h, 6);
        // After six ticks only the first layer, y=64, is water; y=65 and the dug basin are
        // expected to be filled by tick 126.
        assertTrue(flooded(h, 0, 64, 0) && !flooded(h, 0, 65, 0));
        tick(h, 120);
        assertTrue(flooded(h, 0, 65, 0) && flooded(h, 10, 64, 10) && flooded(h, -6, 62, 0));
        tick(h, 4);
        // At tick 130 the flood holds as standing water, and 200 ticks later it is draining.
        assertEquals(FloodPhase.STANDING_WAIT, SevereFloodManager.getPhase());
        tick(h, 200);
        assertEquals(FloodPhase.DRAINING, SevereFloodManager.getPhase());
        // Waits up to 1000 ticks for (0,64,0) to clear; by then no cell of the upper layer from
        // x=-5 to 5 may still be water, which checks that the flood drains from the top down.
        for (int i = 0; i < 1000 && flooded(h, 0, 64, 0); i++) tick(h, 1);
        for (int x = -5; x <= 5; x++) assertFalse(flooded(h, x, 65, 0));
        // Once the phase is back to INACTIVE, the basin must be empty and both the dirt and the
        // mud must have turned to grass.
        for (int i = 0; i < 1000 && SevereFloodManager.getPhase() != FloodPhase.INACTIVE; i++) tick(h, 1);
        assertFalse(flooded(h, -6, 62, 0));
        assertTrue(at(h, 3, 63, 3).is(Blocks.GRASS_BLOCK) && at(h, 4, 63, 3).is(Blocks.GRASS_BLOCK));
        end(h);
    }

    @Test
    void floodRulesClearRestoreStormFloodsAndFluidSources() {
        Host h = host();
        h.run("/flood trigger 20 1");
        tick(h, 6);
        h.run("/flood clear");
        // The pattern [1-9][0-9]+ requires a restored count of at least 10.
        assertTrue(Trace.LINES.stream().anyMatch(l -> l.matches(".*restored [1-9][0-9]+ ground blocks.*")));
        assertFalse(flooded(h, 0, 64, 0));
        h.server.setBlock(new BlockPos(3, 63, 3), Blocks.MUD.defaultBlockState(), 3);
        // Mud placed by hand outside any flood is still healed by /flood restore.
        h.run("/flood restore");
        assertTrue(Trace.contains("healed 1 mud and dirt blocks") && at(h, 3, 63, 3).is(Blocks.GRASS_BLOCK));
        // A storm flood stops on the first tick without a storm.
        SevereFloodManager.startFlood(h.server, -1);
        SevereFloodManager.serverTick(h.server, false);
        assertEquals(FloodPhase.STANDING_WAIT, SevereFloodManager.getPhase());
        // New sources: denied above the plane, recorded (and later drained) below it, denied while draining.
        SevereFloodManager.startFlood(h.server, 100, 3);
        BlockState water = ModBlocks.FLOOD_WATER.get().defaultBlockState();
        assertFalse(NeoForge.EVENT_BUS.post(new CreateFluidSourceEvent(h.server, new BlockPos(5, 66, 5), water)).canConvert());
        h.server.setBlock(new BlockPos(5, 64, 5), water, 3);
        assertTrue(NeoForge.EVENT_BUS.post(new CreateFluidSourceEvent(h.server, new BlockPos(5, 64, 5), water)).canConvert());
        SevereFloodManager.stopFlood(h.server);
        // 200 ticks without a storm bring the flood into draining, where a new source at (6,64,5)
        // is refused; one more tick then removes the water set at (5,64,5).
        for (int i = 0; i < 200; i++) SevereFloodManager.serverTick(h.server, false);
        assertFalse(NeoForge.EVENT_BUS.post(new CreateFluidSourceEvent(h.server, new BlockPos(6, 64, 5), water)).canConvert());
        SevereFloodManager.serverTick(h.server, false);
        assertFalse(flooded(h, 5, 64, 5));
        end(h);
    }

    @Test
    void linkedFloodAlarmsSoundOnceAndStopAfterTheWaterIsGone() {
        Host h = host();
        // Places two alarms, sneak-uses the first and plain-uses the second; the assertions below
        // expect this to leave both in one link group.
        for (String line : List.of("give flood_alarm 2", "hold flood_alarm", "place 3 64 3", "place -3 64 -3", "hold nothing",
                "sneak on", "use 3 64 3", "sneak off", "use -3 64 -3")) h.run(line);
        FloodAlarmBlockEntity a = (FloodAlarmBlockEntity) h.server.getBlockEntity(new BlockPos(3, 64, 3));
        FloodAlarmBlockEntity b = (FloodAlarmBlockEntity) h.server.getBlockEntity(new BlockPos(-3, 64, -3));
        assertTrue(a.isLinked() && a.linkGroup().equals(b.linkGroup()));
        // Sends b through saved data into a fresh entity to show that the link group survives a
        // save and load.
        FloodAlarmBlockEntity loaded = new FloodAlarmBlockEntity(b.getBlockPos(), b.getBlockState());
        loaded.loadWithComponents(b.saveWithoutMetadata(null), null);
        assertEquals(a.linkGroup(), loaded.linkGroup());
        h.run("/flood trigger 20 1");
        tick(h, 20);
        // The two linked alarms must produce exactly one alarm sound, while both report alarming
        // and sparks appear above the first.
        assertEquals(1, count("sound minedmx:flood_alarm"));
        assertTrue(a.isAlarming() && b.isAlarming() && Trace.contains("particles minecraft:electric_spark x5 at 3.5 64.72 3.5"));
        h.run("/flood clear");
        // After the water is cleared the alarms keep sounding for 240 ticks and stop on the 241st,
        // along with the block's ACTIVE property.
        tick(h, 240);
        assertTrue(a.isAlarming());
        tick(h, 1);
        assertFalse(a.isAlarming() || b.isAlarming() || at(h, 3, 64, 3).getValue(FloodAlarmBlock.ACTIVE));
        end(h);
    }

    @Test
    void backupLightTurnsOnFortyTicksIntoAnOutage() {
        Host h = host();
        for (String line : List.of("give backup_light", "hold backup_light", "place 2 64 2", "/poweroutage trigger")) h.run(line);
        // The backup light stays off through tick 40 of the outage and switches on at tick 41.
        tick(h, 40);
        assertFalse(at(h, 2, 64, 2).getValue(com.torreren.minedmx.block.BackupLightBlock.EMERGENCY_ON));
        tick(h, 1);
        assertTrue(at(h, 2, 64, 2).getValue(com.torreren.minedmx.block.BackupLightBlock.EMERGENCY_ON));
        // Its beam shines through the outage it is there for.
        h.run("render");
        // A render during the outage must still draw the light's beam.
        assertTrue(count("minedmx_spotlight_beam") > 0);
        h.run("/poweroutage restore");
        tick(h, 1);
        assertFalse(at(h, 2, 64, 2).getValue(com.torreren.minedmx.block.BackupLightBlock.EMERGENCY_ON));
        end(h);
    }

    @Test
    void streetLightLightsAtNightWhilePowered() {
        Host h = host();
        for (String line : List.of("give street_light", "hold street_light", "place 6 64 6")) h.run(line);
        // At the starting time of day the light stays off; at day time 13000 it lights, and an
        // outage turns it off again.
        tick(h, 10);
        assertFalse(lit(h, 6, 64, 6));
        h.server.setDayTime(13000);
        tick(h, 10);
        assertTrue(lit(h, 6, 64, 6));
        h.run("/poweroutage trigger");
        tick(h, 10);
        assertFalse(lit(h, 6, 64, 6));
        end(h);
    }

    @Test
    void powerSourcesKeepPowerWithinTheirReachDuringAnOutage() {
        Host h = host();
        // Magma under the hydrothermal generator's spot; once it is removed and night falls on the
        // solar panel, neither test position has power.
        h.server.setBlock(new BlockPos(10, 63, -10), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        for (String line : List.of("give solar_panel", "give hydrothermal_generator", "give generator", "give street_light 2", "give stone 2",
                "hold solar_panel", "place 10 64 10", "hold hydrothermal_generator", "place 10 64 -10", "hold generator", "place -40 64 0",
                "hold street_light", "place -30 64 0", "place 60 64 0", "hold stone", "place -30 65 0", "place 60 65 0")) h.run(line);
        tick(h, 20);
        h.run("/poweroutage trigger");
        tick(h, 20);
        // The light 10 blocks from the generator stays lit and the one at x=60 does not; points 20
        // blocks from the panel and from the hydrothermal generator have power, and (100,64,0) has
        // none.
        assertTrue(lit(h, -30, 64, 0) && !lit(h, 60, 64, 0));
        assertTrue(PowerGridManager.isPowerAvailableAt(new BlockPos(10, 64, 30)) && PowerGridManager.isPowerAvailableAt(new BlockPos(10, 64, -30)));
        assertFalse(PowerGridManager.isPowerAvailableAt(new BlockPos(100, 64, 0)));
        h.run("break -40 64 0");
        h.server.setBlock(new BlockPos(10, 63, -10), Blocks.AIR.defaultBlockState(), 3);
        h.server.setDayTime(13000);
        tick(h, 20);
        assertFalse(lit(h, -30, 64, 0));
        assertFalse(PowerGridManager.isPowerAvailableAt(new BlockPos(10, 64, 30)) || PowerGridManager.isPowerAvailableAt(new BlockPos(10, 64, -30)));
        h.run("break 10 64 10");
        h.run("break 10 64 -10");
        end(h);
    }

    @Test
    void floodResidueDriesAwayUnlessRainedOn() {
        Host h = host();
        for (String line : List.of("give flood_residue 2", "give stone", "hold flood_residue", "place 5 64 5", "place 7 64 5", "hold stone", "place 7 65 5")) h.run(line);
        // The residue at (7,64,5) is roofed with stone. After 3000 dry ticks, 20 ticks of rain and
        // 580 more, only the roofed piece has dried, and the rained-on piece lasts until 3020
        // ticks after that.
        tick(h, 3000);
        h.run("/weather rain");
        tick(h, 20);
        h.run("/weather clear");
        tick(h, 580);
        assertTrue(at(h, 7, 64, 5).isAir() && at(h, 5, 64, 5).is(ModBlocks.FLOOD_RESIDUE.get()));
        tick(h, 3020);
        assertTrue(at(h, 5, 64, 5).isAir());
        end(h);
    }

    @Test
    void clientFogCameraShakeAndRestoreSounds() {
        Host h = host();
        h.run("render");
        // The far fog distance in clear weather must be over 100, and it must fall below 70 once
        // the 600-tick warning has passed and the storm has begun.
        float clear = fogFar();
        h.run("/weather severe 2000");
        tick(h, 600);
        h.run("render");
        assertTrue(fogFar() < 70.0f && clear > 100.0f && last("[render] fog").contains("colour 0.1"));
        // A plain storm leaves the camera angles at zero; an outage must make them non-zero.
        assertTrue(last("[render] fog").contains("camera yaw 0.00 pitch 0.00 roll 0.00"));
        h.run("/poweroutage trigger");
        h.run("render");
        assertFalse(last("[render] fog").contains("camera yaw 0.00 pitch 0.00 roll 0.00"));
        h.run("/poweroutage restore");
        // Restoring power must play the beacon activation sound on the client.
        assertTrue(Trace.contains("[client] sound minecraft:block.beacon.activate"));
        end(h);
    }
}
