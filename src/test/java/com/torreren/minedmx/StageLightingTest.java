/*
 * Exercises the DMX side end to end: the controller screen, the linker, fixture patching and the
 * LuminaSpot UDP protocol, with JSON datagrams sent to loopback port 7777 and replies read on a
 * local socket. Each test gets a fresh Host in start; stop closes it, restores power and puts
 * UDPClientReceiver.returnPort back to 7778, since some tests move it. Port 7777 may still be held
 * by an earlier game, so stage waits for it before placing the controller. Datagrams are handled
 * during ticks, so tests poll with tickUntil instead of asserting right after send.
 */
package com.torreren.minedmx;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torreren.minedmx.api.FixtureProfile;
import com.torreren.minedmx.block.entity.*;
import com.torreren.minedmx.client.gui.DMXControllerScreen;
import com.torreren.minedmx.client.gui.LuminaSpotVerificationScreen;
import com.torreren.minedmx.network.DMXFixtureUpdatePayload;
import com.torreren.minedmx.network.UDPClientReceiver;
import com.torreren.minedmx.power.PowerGridManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Trace;

/** Jobs 3-11: the DMX controller, linker, LuminaSpot over UDP, fixtures, front mapper, title screen, keys. */
class StageLightingTest {
    /**
     * C is where most tests put the controller; FAR is a second one 45 blocks away, far enough
     * that fixtures placed near x 1 to 6, z 5 pick C as nearest.
     */
    static final BlockPos C = new BlockPos(0, 64, 5), FAR = new BlockPos(0, 64, -40);
    /**
     * The kinds in the order stage places them, so KINDS[i] lands at x i+1 and becomes fixture i.
     */
    static final String[] KINDS = {"moving_head", "laser", "house_light", "bar_light", "accent_light"};
    Host host;

    @BeforeEach
    void start() {
        Trace.echo = false;
        host = new Host();
        // No screen is open at the start, so checks on host.minecraft.screen see only what a test
        // opens.
        host.minecraft.setScreen(null);
    }

    @AfterEach
    void stop() {
        host.close();
        // Power is restored after close as well, because the grid state is static and would carry
        // an outage into the next test.
        PowerGridManager.restorePower(host.server);
        UDPClientReceiver.returnPort = 7778;
    }

    void run(String... lines) {
        for (String line : lines) host.run(line);
    }

    /** Places a controller at C (waiting for port 7777 if another game holds it) and the given fixtures at x 1, 2, ... */
    void stage(String... kinds) throws Exception {
        // The controller's listener takes port 7777, so the port must be free before one is
        // placed.
        awaitFree();
        run("give dmx_controller", "hold dmx_controller", "place 0 64 5");
        // Each fixture goes at x i+1, z 5, beside the controller, and patches in placement order.
        for (int i = 0; i < kinds.length; i++) run("give " + kinds[i], "hold " + kinds[i], "place " + (i + 1) + " 64 5");
    }

    /** Waits until UDP port 7777 can be bound (other games on this machine may hold it for a while). */
    static void awaitFree() throws Exception {
        for (int i = 0; ; i++) {
            try {
                // Binding and closing at once is only a probe; nothing keeps the port.
                new DatagramSocket(7777).close();
                return;
            } catch (Exception busy) {
                // After about 100 tries 100 ms apart, roughly 10 seconds, the last bind failure is
                // rethrown.
                if (i > 100) throw busy;
                Thread.sleep(100);
            }
        }
    }

    static DMXControllerBlockEntity controller(Level level, BlockPos pos) {
        // A null block entity stays null here; any other kind throws ClassCastException.
        return (DMXControllerBlockEntity) level.getBlockEntity(pos);
    }

    static <T> T fixture(Level level, int x) {
        // The cast to T is unchecked, so a wrong type only fails where the caller uses the result.
        @SuppressWarnings("unchecked") T be = (T) level.getBlockEntity(new BlockPos(x, 64, 5));
        return be;
    }

    static List<BlockPos> patched(Level level, BlockPos pos) {
        // The patch list as positions, in the controller's own order.
        return controller(level, pos).getFixtureProfiles().stream().map(FixtureProfile::pos).toList();
    }

    static void send(String json) throws Exception {
        // An unbound socket is enough for sending; try-with-resources closes it after the one
        // datagram.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            // Loopback 7777 is the port awaitFree watches, where the controller's listener
            // receives.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7777));
        }
    }

    void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            // Each round ticks once and then sleeps 20 ms to give the receiving thread time; 150
            // rounds is about 3 seconds before fail.
            host.tick(1);
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("not reached within 150 ticks");
    }

    static DatagramSocket replySocket(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                // Port 0 lets the system pick any free port; callers read it back with
                // getLocalPort.
                DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
                // The 400 ms timeout is what ends received.
                socket.setSoTimeout(400);
                return socket;
            } catch (Exception busy) {
                if (i > 100) throw busy;
                Thread.sleep(100);
            }
        }
    }

    /** Every datagram until 400 ms pass without one. */
    static List<JsonObject> received(DatagramSocket socket) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        // 65535 bytes covers the largest UDP datagram; the buffer is reused, but each packet is
        // decoded before the next receive overwrites it.
        byte[] buffer = new byte[65535];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Only the packet's own length is decoded; a datagram that is not a JSON object
                // makes the parse throw.
                out.add(JsonParser.parseString(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (SocketTimeoutException quiet) {
            // A timeout is the normal end, not an error.
            return out;
        }
    }

    String frame() {
        // The line count before rendering marks where this frame's own lines begin.
        int from = Trace.LINES.size();
        host.run("render");
        return String.join("\n", Trace.LINES.subList(from, Trace.LINES.size()));
    }

    /** What the renderer of the fixture at x drew in one frame. */
    static String drawn(String frame, int x) {
        // Splitting on the render marker gives one piece per drawn block entity; the piece for x
        // 64 5 is that fixture's, or empty when it drew nothing.
        return Arrays.stream(frame.split("\\[render\\] minedmx:")).filter(s -> s.contains(" at " + x + " 64 5:")).findFirst().orElse("");
    }

    // ---- one test per job ----

    @Test
    void job3ControllerScreenRenamesBothSidesAndTheNameIsSaved() {
        run("give dmx_controller", "hold dmx_controller", "place 0 64 5", "hold nothing", "use 0 64 5");
        assertInstanceOf(DMXControllerScreen.class, host.minecraft.screen);
        // type fills the name box and Save & Close sends the name to the server.
        run("type Main Stage", "click Save & Close");
        assertNull(host.minecraft.screen);
        assertEquals("Main Stage", controller(host.server, C).getSetName());
        assertEquals("Main Stage", controller(host.client, C).getSetName());
        // A new block entity loaded from the server copy's saved tag, with null registries, checks
        // the name survives saving.
        DMXControllerBlockEntity reloaded = new DMXControllerBlockEntity(C, host.server.getBlockState(C));
        reloaded.loadWithComponents(controller(host.server, C).saveWithoutMetadata(null), null);
        assertEquals("Main Stage", reloaded.getSetName());
        // A player who has walked out of reach with the screen open renames nothing on the server.
        run("use 0 64 5");
        // About 25 blocks from the controller while the screen is still open on the client.
        host.serverPlayer.setPos(0.5, 64, 30.5);
        run("type Far Away", "click Save & Close");
        assertEquals("Main Stage", controller(host.server, C).getSetName());
    }

    @Test
    void job4LinkerBindsAControllerAndPatchesAFixtureIntoIt() throws Exception {
        // The laser at 1 64 5 is first patched into C, the only controller when it is placed.
        stage("laser");
        // The linker is bound to FAR and then used on the laser, which re-patches it there.
        run("give dmx_controller", "hold dmx_controller", "place 0 64 -40", "give dmx_linker", "hold dmx_linker", "use 0 64 -40", "use 1 64 5");
        // The binding is the controller's position, kept in a data component on the stack.
        assertEquals(FAR, host.serverPlayer.getMainHandItem().get(ModDataComponents.CONTROLLER_POS.get()));
        // Using the linker on a controller binds it without opening the controller screen.
        assertNull(host.minecraft.screen);
        // Re-patched, the laser leaves the controller it was placed into, on both sides.
        for (Level level : List.of(host.server, host.client)) {
            assertEquals(List.of(new BlockPos(1, 64, 5)), patched(level, FAR));
            assertEquals(List.of(), patched(level, C));
        }
        // FAR was never renamed, so its set name is still Default.
        assertTrue(Trace.contains("Fixture patched into \"Default\"."));
    }

    @Test
    void job5PlacedFixturesPatchInOrderAndBreakingOneUnpatchesItOnBothSides() throws Exception {
        stage(KINDS);
        run("give dmx_controller", "hold dmx_controller", "place 0 64 -40");
        // Start channels step by 6 from 0, a block of six channels per fixture.
        assertEquals(List.of(0, 6, 12, 18, 24), controller(host.server, C).getFixtureProfiles().stream().map(FixtureProfile::startChannel).toList());
        assertEquals(List.of("MovingHead", "Laser", "HouseLight", "BarLight", "AccentLight"),
                controller(host.client, C).getFixtureProfiles().stream().map(FixtureProfile::type).toList());
        run("break 2 64 5");
        assertFalse(patched(host.server, C).contains(new BlockPos(2, 64, 5)));
        // After the break, both sides hold the same patch list.
        assertEquals(patched(host.server, C), patched(host.client, C));
        // A bound linker in the inventory wins over the nearest controller.
        run("give dmx_linker", "hold dmx_linker", "use 0 64 -40", "give laser", "hold laser", "place 6 64 5");
        assertEquals(List.of(new BlockPos(6, 64, 5)), patched(host.server, FAR));
    }

    @Test
    void job6LuminaSpotSetDrivesTheFixtureOnClientAndServer() throws Exception {
        stage("moving_head");
        // pan 100 comes out as byte 255, so getPan gives 255/255*540-270 = 270, while tilt 50
        // lands at the centre.
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0,\"pan\":100,\"tilt\":50,\"color\":{\"r\":255,\"g\":0,\"b\":128},\"intensity\":200,\"beamWidth\":1.2,\"beamFeather\":0.3}");
        // Polls the server copy until intensity 200 arrives.
        tickUntil(() -> this.<MovingHeadBlockEntity>fixture(host.server, 1).getDimmer() == 200);
        for (Level level : List.of(host.client, host.server)) {
            MovingHeadBlockEntity head = fixture(level, 1);
            assertEquals(List.of(270.0F, 255, 0, 128, 1.2F), List.of(head.getPan(), head.getColorR(), head.getColorG(), head.getColorB(), head.getBeamWidth()));
        }
        // A player whose client no longer holds the controller's chunk drives only its own copy.
        host.serverPlayer.setPos(400.5, 64, 0.5);
        // The player is now 400 blocks from the stage: intensity 99 shows up on the client copy,
        // while the server copy stays at 200.
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0,\"pan\":100,\"tilt\":50,\"color\":{\"r\":255,\"g\":0,\"b\":128},\"intensity\":99}");
        tickUntil(() -> this.<MovingHeadBlockEntity>fixture(host.client, 1).getDimmer() == 99);
        assertEquals(200, this.<MovingHeadBlockEntity>fixture(host.server, 1).getDimmer());
    }

    @Test
    void job7SyncSendsClearAndOnePlacementPerFixtureToTheReplyPort() throws Exception {
        // 7778 is the default returnPort, so the layout arrives on this socket.
        try (DatagramSocket reply = replySocket(7778)) {
            stage("moving_head", "laser");
            // Renaming to Wt4 Stage lets the filter below pick this controller's replies out of
            // any others.
            run("hold nothing", "use 0 64 5", "type Wt4 Stage", "click Save & Close");
            // Drains whatever was sent so far, so only the sync's replies are counted.
            received(reply);
            send("{\"app\":\"LuminaSpot\",\"command\":\"sync\"}");
            // Ticks a while, so the datagram is surely queued before a tick handles it.
            for (int i = 0; i < 10; i++) {
                host.tick(1);
                Thread.sleep(20);
            }
            List<JsonObject> layout = received(reply).stream().filter(j -> j.toString().contains("Wt4 Stage")).toList();
            assertEquals(List.of("clear", "placement", "placement"), layout.stream().map(j -> j.get("command").getAsString()).toList());
            JsonObject laser = layout.get(2);
            // The laser is fixture 1, and its name carries the number 2.
            assertEquals(List.of("Laser", "Laser 2", 1), List.of(laser.get("kind").getAsString(), laser.get("name").getAsString(), laser.get("fixture").getAsInt()));
            // The position is the laser's offset from the controller: 2 64 5 minus 0 64 5.
            assertEquals("{\"x\":2,\"y\":0,\"z\":0}", laser.get("position").toString());
        }
    }

    @Test
    void job8EachFixtureShowsItsValuesAndDrawsABeamOfItsColourUnlessDarkOrWithoutPower() {
        // Placed without stage, so nothing waits for port 7777; the payloads go straight to the
        // server.
        run("give dmx_controller", "hold dmx_controller", "place 0 64 5");
        for (int i = 0; i < 5; i++) run("give " + KINDS[i], "hold " + KINDS[i], "place " + (i + 1) + " 64 5");
        for (int id = 0; id < 5; id++) {
            // Fixture id gets pan and tilt 128, red 40*id, green 250, blue 7 and intensity 255,
            // except the accent light, id 4, at 0.
            PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(C, id, (byte) 128, (byte) 128, (byte) (40 * id), (byte) 250, (byte) 7, (byte) (id == 4 ? 0 : 255), 0.45F, 0.55F));
        }
        for (int x = 1; x <= 5; x++) {
            for (Level level : List.of(host.server, host.client)) {
                DMXFixtureBlockEntity be = fixture(level, x);
                assertEquals(List.of(40 * (x - 1), 250, 7, x == 5 ? 0 : 255), List.of(be.getColorR(), be.getColorG(), be.getColorB(), be.getIntensity()));
            }
        }
        String frame = frame();
        for (int x = 1; x <= 5; x++) {
            // Every fixture draws its solid body with its own texture, even when dark.
            assertTrue(drawn(frame, x).contains("entity_solid[texture[minedmx:textures/entity/" + KINDS[x - 1] + ".png]"), frame);
            // The house light draws no beam (its renderer says so); the accent light's dimmer is 0.
            boolean beam = x != 3 && x != 5;
            assertEquals(beam, drawn(frame, x).contains("minedmx_spotlight_beam"), frame);
            // The beam carries the fixture's colour, for example 120 250 7 for the bar light at x
            // 4.
            if (beam) assertTrue(drawn(frame, x).contains("rgb " + 40 * (x - 1) + " 250 7"), frame);
        }
        // Two ticks after an outage, a frame draws no beam or glow at all.
        run("/poweroutage trigger 100", "tick 2");
        assertFalse(frame().contains("spotlight"));
    }

    @Test
    void job9FrontMapperSendsTheOffsetFromTheNearestControllerOrSaysThereIsNone() throws Exception {
        try (DatagramSocket reply = replySocket(0)) {
            // returnPort moves to this socket's system-chosen port, so replies come here and not
            // to 7778.
            UDPClientReceiver.returnPort = reply.getLocalPort();
            // Using the mapper at 3 64 7 gives 3 0 2, its offset from the controller at 0 64 5.
            run("give dmx_controller", "hold dmx_controller", "place 0 64 5", "give screen_front_mapper", "hold screen_front_mapper", "use 3 64 7");
            List<JsonObject> markers = received(reply).stream().filter(j -> j.get("command").getAsString().equals("front_marker")).toList();
            assertEquals("{\"x\":3,\"y\":0,\"z\":2}", markers.get(0).get("position").toString());
            // 300 64 300 is far from the only controller.
            run("tick 10", "use 300 64 300");
            assertTrue(Trace.contains("No DMX Controller found nearby."));
        }
    }

    @Test
    void job10VerificationScreenReplacesTheTitleScreenUntilLuminaSpotIsFoundOrSkipped(@TempDir Path home) throws Exception {
        String realHome = System.getProperty("user.home");
        // user.home points at an empty temporary folder, so the app check starts out failing.
        System.setProperty("user.home", home.toString());
        try {
            // hasVerified is static and must be reset for the title screen to be replaced again.
            LuminaSpotVerificationScreen.hasVerified = false;
            host.minecraft.setScreen(new TitleScreen());
            assertInstanceOf(LuminaSpotVerificationScreen.class, host.minecraft.screen);
            // Continue Anyway lets the title screen through even though no app was found.
            run("click Continue Anyway");
            assertInstanceOf(TitleScreen.class, host.minecraft.screen);
            LuminaSpotVerificationScreen.hasVerified = false;
            host.minecraft.setScreen(new TitleScreen());
            run("click Refresh");
            assertInstanceOf(LuminaSpotVerificationScreen.class, host.minecraft.screen);
            // Downloads/LuminaSpot.exe under the temporary home makes the next Refresh find the
            // app.
            Files.createFile(Files.createDirectories(home.resolve("Downloads")).resolve("LuminaSpot.exe"));
            run("click Refresh");
            assertInstanceOf(TitleScreen.class, host.minecraft.screen);
        } finally {
            // finally puts user.home back even when an assertion fails.
            System.setProperty("user.home", realHome);
        }
    }

    @Test
    void job11CtrlAltEqualsReleasesTheMouseAndPauseOnLostFocusIsTurnedOffOnce() {
        // Ctrl and = alone leave the mouse grabbed; adding alt releases it.
        run("key = ctrl");
        assertTrue(host.minecraft.mouseHandler.isMouseGrabbed());
        run("key = ctrl alt");
        assertFalse(host.minecraft.mouseHandler.isMouseGrabbed());
        // Each round forces the option back on and each tick turns it off again, but saveCount
        // stays at 1: the options are saved only the first time.
        for (int i = 0; i < 2; i++) {
            host.minecraft.options.pauseOnLostFocus = true;
            run("tick");
            assertFalse(host.minecraft.options.pauseOnLostFocus);
            assertEquals(1, host.minecraft.options.saveCount);
        }
    }

    // ---- the rules the UDP jobs rest on ----

    @Test
    void udpShowPicksControllersByNameAndBadPacketsAreDropped() throws Exception {
        stage("moving_head");
        run("give dmx_controller", "hold dmx_controller", "place 0 64 -40", "give moving_head", "hold moving_head", "place 1 64 -40");
        // C becomes Main while the controller at FAR keeps Default.
        controller(host.server, C).setSetName("Main");
        MovingHeadBlockEntity main = fixture(host.server, 1), other = (MovingHeadBlockEntity) host.server.getBlockEntity(new BlockPos(1, 64, -40));
        // A truncated JSON packet and a packet from another app must both be dropped with no
        // effect.
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0");
        send("{\"app\":\"Other\",\"command\":\"full_on\"}");
        // show matches set names regardless of case, so main picks the controller at C.
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0,\"show\":\"main\",\"pan\":0,\"tilt\":0,\"color\":{\"r\":255,\"g\":0,\"b\":0},\"intensity\":9}");
        tickUntil(() -> main.getIntensity() == 9);
        // The head on FAR's controller is untouched.
        assertEquals(0, other.getIntensity());
        // A show that names no controller reaches every controller, lighting both heads.
        send("{\"app\":\"LuminaSpot\",\"command\":\"full_on\",\"show\":\"No Such Show\"}");
        tickUntil(() -> main.getIntensity() == 255 && other.getIntensity() == 255);
        send("{\"app\":\"LuminaSpot\",\"command\":\"blackout\",\"show\":\"Main\"}");
        tickUntil(() -> main.getIntensity() == 0);
        // The head outside the blackout keeps full_on's blue 255.
        assertEquals(255, other.getColorB());
        // In one batch a fixture command without its values is dropped, and fixture 0 of each show follows its own.
        send("{\"app\":\"LuminaSpot\",\"command\":\"identify\",\"fixture\":1}");
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0,\"show\":\"Main\",\"pan\":0,\"tilt\":0,\"color\":{\"r\":255,\"g\":0,\"b\":0},\"intensity\":10}");
        send("{\"app\":\"LuminaSpot\",\"command\":\"set\",\"fixture\":0,\"show\":\"Default\",\"pan\":0,\"tilt\":0,\"color\":{\"r\":255,\"g\":0,\"b\":0},\"intensity\":20}");
        // 300 ms lets all three datagrams arrive before the next tick, so they are handled as one
        // batch.
        Thread.sleep(300);
        tickUntil(() -> main.getIntensity() == 10 && other.getIntensity() == 20);
    }

    @Test
    void returnPortMovesRepliesAnEmptyLayoutSendsOnlyClearAndTheListenerStopsWithTheLastController() throws Exception {
        // A controller with no fixtures, so the layout is empty.
        stage();
        try (DatagramSocket reply = replySocket(0)) {
            received(reply);
            // request_layout names its own return port, which the receiver adopts for this reply.
            send("{\"app\":\"LuminaSpot\",\"command\":\"request_layout\",\"returnPort\":" + reply.getLocalPort() + "}");
            tickUntil(() -> UDPClientReceiver.returnPort == reply.getLocalPort());
            assertEquals(List.of("clear"), received(reply).stream().map(j -> j.get("command").getAsString()).toList());
        }
        // Closing the game removes the last controller; awaitFree then succeeds only once the
        // listener has let go of 7777.
        host.close();
        awaitFree();
    }
}
