package com.torreren.minedmx.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torreren.minedmx.MineDMX;
import com.torreren.minedmx.api.IBeamControllable;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side listener for LuminaSpot UDP packets.
 *
 * Protocol: JSON packets with "app" set to "LuminaSpot" and a "command" field.
 * Supported commands:
 *
 *   "sync" / "request_layout" -- resend the stage layout (with a clear first).
 *
 *   "heartbeat"  -- resend the stage layout without clearing.
 *
 *   "full_on"    -- set every fixture in the matching controllers to full
 *                   intensity / white colour.
 *
 *   "blackout"   -- turn every fixture in the matching controllers off.
 *
 *   "set", "effect", "nudge", "scene:*", "cue:*", "identify",
 *   "move_fixture", "add_fixture"
 *                -- update one fixture identified by the "fixture" index
 *                   field (pan, tilt, color {r,g,b}, intensity, optional
 *                   beamWidth / beamFeather).
 *
 * A "returnPort" field in the incoming JSON sets the port that layout
 * broadcasts are sent to.
 */
@EventBusSubscriber(modid = "minedmx", value = Dist.CLIENT)
public class UDPClientReceiver {

    /**
     * Fixed listen port for incoming show commands; a second client on the same machine fails to
     * bind it, and the failure is only logged.
     */
    private static final int PORT = 7777;

    /**
     * Destination port for layout and clear packets; any valid "returnPort" in an incoming packet
     * overwrites it, and the change lasts for the rest of the session.
     */
    public static int returnPort = 7778;
    private static DatagramSocket socket = null;
    private static Thread listenerThread = null;
    private static volatile boolean running = false;

    /**
     * Both limits can be overridden with JVM system properties; the defaults apply when a property
     * is absent or not an integer.
     */
    private static final int MAX_DATAGRAMS_PER_TICK =
            Integer.getInteger("minedmx.maxUdpPacketsPerTick", 128);
    private static final int MAX_QUEUED_DATAGRAMS =
            Integer.getInteger("minedmx.maxQueuedUdpPackets", 512);

    /** Queued incoming datagrams, processed on the game-tick thread. */
    private static final ConcurrentLinkedQueue<String> packetQueue = new ConcurrentLinkedQueue<>();

    /** All DMXControllerBlockEntity instances currently loaded in the client world. */
    private static final List<DMXControllerBlockEntity> activeControllers = new ArrayList<>();

    // -----------------------------------------------------------------------
    // Registration
    // -----------------------------------------------------------------------

    public static void registerController(DMXControllerBlockEntity controller) {
        // A controller that registers twice stays in the list once, so one tick never transmits it
        // twice.
        if (!activeControllers.contains(controller)) {
            activeControllers.add(controller);
        }
        // Start the UDP server as soon as we have at least one controller.
        if (!running) {
            startClientReceiver();
        }
    }

    public static void unregisterController(DMXControllerBlockEntity controller) {
        activeControllers.remove(controller);
        // Shut down the UDP server when no controllers remain in the world.
        if (activeControllers.isEmpty()) {
            stopClientReceiver();
        } else {
            // Remaining controllers resend their layout with a clear first, so fixtures of the
            // removed controller disappear from the external stage.
            broadcastActiveLayouts(true);
        }
    }

    // -----------------------------------------------------------------------
    // Event handlers (client-side)
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With nothing to route to, queued datagrams are dropped rather than left to pile up until
        // a controller registers again.
        if (activeControllers.isEmpty()) {
            packetQueue.clear();
            return;
        }

        boolean updated = false;

        int processed = 0;
        // Per-fixture updates are coalesced so only the newest payload for each show and fixture
        // index is applied this tick; LinkedHashMap keeps first-arrival order.
        Map<String, JsonObject> latestFixturePayloads = new LinkedHashMap<>();

        // At most MAX_DATAGRAMS_PER_TICK datagrams are drained per tick (128 by default); the rest
        // wait for later ticks.
        while (!packetQueue.isEmpty() && processed < MAX_DATAGRAMS_PER_TICK) {
            String json = packetQueue.poll();
            processed++;
            if (json != null) {
                // A non-null check is kept because poll can return null under concurrent access
                // even after isEmpty was false.
                updated |= collectJsonPayload(json, latestFixturePayloads);
            }
        }

        // Coalesced fixture updates are applied after the whole batch, so a later "blackout" in
        // the same batch discards them.
        updated |= flushFixturePayloads(latestFixturePayloads);

        if (updated) {
            for (DMXControllerBlockEntity controller : activeControllers) {
                controller.transmitDMX();
            }
        }
    }

    /**
     * A show name matches controller set names case-insensitively; a null, blank or unmatched name
     * falls back to every active controller.
     */
    private static List<DMXControllerBlockEntity> getMatchingControllers(String targetShow) {
        List<DMXControllerBlockEntity> list = new ArrayList<>();
        if (targetShow != null && !targetShow.trim().isEmpty()) {
            String trimmed = targetShow.trim();
            for (DMXControllerBlockEntity c : activeControllers) {
                if (c.getSetName().equalsIgnoreCase(trimmed)) {
                    list.add(c);
                }
            }
        }
        if (list.isEmpty()) {
            list.addAll(activeControllers);
        }
        return list;
    }

    private static boolean collectJsonPayload(String jsonStr, Map<String, JsonObject> latestFixturePayloads) {
        try {
            JsonObject root = JsonParser.parseString(jsonStr).getAsJsonObject();
            // Packets without "app" equal to "LuminaSpot" are ignored silently; a non-object or
            // malformed body throws and is logged below.
            if (!root.has("app") || !root.get("app").getAsString().equals("LuminaSpot")) {
                return false;
            }

            if (root.has("returnPort")) {
                int requestedPort = root.get("returnPort").getAsInt();
                // Only ports 1 to 65535 are accepted; 0, negatives and larger values leave the
                // current return port unchanged.
                if (requestedPort > 0 && requestedPort <= 65535) {
                    returnPort = requestedPort;
                }
            }
            String command = root.has("command") ? root.get("command").getAsString() : "";
            String targetShow = root.has("show") && !root.get("show").isJsonNull() ? root.get("show").getAsString().trim() : null;

            if (activeControllers.isEmpty()) {
                MineDMX.LOGGER.warn("MineDMX UDP: activeControllers is EMPTY! Cannot route payload.");
                return false;
            }

            if (command.equals("sync") || command.equals("request_layout")) {
                broadcastActiveLayouts(true, targetShow);
                // Layout requests return false because they change no fixture state and so need no
                // DMX transmit.
                return false;
            }

            if (command.equals("heartbeat")) {
                broadcastActiveLayouts(false, targetShow);
                return false;
            }

            if (command.equals("set") || command.equals("effect") || command.equals("nudge") || command.startsWith("scene:") || command.startsWith("cue:") || command.equals("identify") || command.equals("move_fixture") || command.equals("add_fixture")) {
                // Keyed by show (matched case-insensitively, as controllers are) and fixture index, so
                // a later payload for the same fixture of the same show in this batch replaces the
                // earlier one; a missing "fixture" field throws and drops the packet.
                String show = targetShow == null ? "" : targetShow.toLowerCase(Locale.ROOT);
                latestFixturePayloads.put(show + "#" + root.get("fixture").getAsInt(), root);
                return false;
            }

            if (command.equals("blackout")) {
                // Pending coalesced updates are discarded so they cannot re-light fixtures after
                // the blackout.
                latestFixturePayloads.clear();
                boolean changed = false;
                List<DMXControllerBlockEntity> targets = getMatchingControllers(targetShow);
                for (DMXControllerBlockEntity controller : targets) {
                    int size = controller.getFixtureProfiles().size();
                    for (int id = 0; id < size; id++) {
                        if (controller.updateFixtureById(id, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0)) {
                            changed = true;
                            // The server is told only about fixtures whose state actually changed,
                            // with the beam shape the fixture keeps.
                            sendFixtureUpdateToServer(controller, id, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                        }
                    }
                }
                return changed;
            }
            if (command.equals("full_on")) {
                // Pending updates are applied first so full_on overrides them rather than being
                // overwritten by them afterwards.
                boolean changed = flushFixturePayloads(latestFixturePayloads);
                List<DMXControllerBlockEntity> targets = getMatchingControllers(targetShow);
                for (DMXControllerBlockEntity controller : targets) {
                    int size = controller.getFixtureProfiles().size();
                    for (int id = 0; id < size; id++) {
                        byte all = (byte) 0xFF;
                        if (controller.updateFixtureById(id, (byte) 0, (byte) 0, all, all, all, all)) {
                            changed = true;
                            sendFixtureUpdateToServer(controller, id, (byte) 0, (byte) 0, all, all, all, all);
                        }
                    }
                }
                return changed;
            }

            return false;

        } catch (Exception e) {
            // Any parse or field error drops just this packet; the rest of the batch continues.
            MineDMX.LOGGER.error("MineDMX JSON Parsing Error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Always clears the map, so payloads already flushed for full_on are not applied a second time
     * at the end of the tick.
     */
    private static boolean flushFixturePayloads(Map<String, JsonObject> latestFixturePayloads) {
        boolean changed = false;
        for (JsonObject fixturePayload : latestFixturePayloads.values()) {
            try {
                changed |= processFixturePayload(fixturePayload);
            } catch (Exception e) {
                // A payload missing a field is dropped and logged; the others still apply.
                MineDMX.LOGGER.error("MineDMX JSON Parsing Error: " + e.getMessage(), e);
            }
        }
        latestFixturePayloads.clear();
        return changed;
    }

    private static boolean processFixturePayload(JsonObject root) {
        int id = root.get("fixture").getAsInt();
        String targetShow = root.has("show") && !root.get("show").isJsonNull() ? root.get("show").getAsString().trim() : null;
        List<DMXControllerBlockEntity> targets = getMatchingControllers(targetShow);

        float panRaw = root.get("pan").getAsFloat();
        // Pan and tilt arrive as percentages and are scaled to 0–255 with clamping, e.g. 50 gives
        // (int)127.5 = 127; 150 clamps to 255.
        byte pan = (byte) Math.max(0, Math.min(255, (int) ((panRaw / 100.0f) * 255.0f)));

        float tiltRaw = root.get("tilt").getAsFloat();
        byte tilt = (byte) Math.max(0, Math.min(255, (int) ((tiltRaw / 100.0f) * 255.0f)));

        JsonObject color = root.getAsJsonObject("color");
        // Colour channels are not clamped; the cast keeps only the low 8 bits, so 256 becomes 0.
        byte r = (byte) color.get("r").getAsInt();
        byte g = (byte) color.get("g").getAsInt();
        byte b = (byte) color.get("b").getAsInt();

        float intensityRaw = root.get("intensity").getAsFloat();
        // Intensity is already on a 0–255 scale and is only clamped, e.g. 300 becomes 255 and -5
        // becomes 0.
        byte intensity = (byte) Math.max(0, Math.min(255, (int) intensityRaw));

        float beamWidth = root.has("beamWidth") ? root.get("beamWidth").getAsFloat() : 0.45f;
        float beamFeather = root.has("beamFeather") ? root.get("beamFeather").getAsFloat() : 0.55f;

        boolean changed = false;
        for (DMXControllerBlockEntity controller : targets) {
            // Both updates run for every controller, even when the first reports no change, so the
            // beam shape is never skipped.
            boolean fixtureChanged = controller.updateFixtureById(id, pan, tilt, r, g, b, intensity);
            boolean beamShapeChanged = controller.updateFixtureBeamShapeById(id, beamWidth, beamFeather);
            if (fixtureChanged || beamShapeChanged) {
                changed = true;
                sendFixtureUpdateToServer(controller, id, pan, tilt, r, g, b, intensity, beamWidth, beamFeather);
            }
        }
        return changed;
    }

    /**
     * Blackout and full_on leave the beam shape alone, so the server gets the one the client's
     * fixture keeps; 0.45 and 0.55, the defaults a payload without them uses, for fixtures without one.
     */
    private static void sendFixtureUpdateToServer(DMXControllerBlockEntity controller, int fixtureId, byte pan, byte tilt, byte red, byte green, byte blue, byte intensity) {
        BlockEntity fixture = controller.getLevel().getBlockEntity(controller.getFixtureProfiles().get(fixtureId).pos());
        IBeamControllable beam = fixture instanceof IBeamControllable controllable ? controllable : null;
        sendFixtureUpdateToServer(controller, fixtureId, pan, tilt, red, green, blue, intensity, beam != null ? beam.getBeamWidth() : 0.45f, beam != null ? beam.getBeamFeather() : 0.55f);
    }

    private static void sendFixtureUpdateToServer(DMXControllerBlockEntity controller, int fixtureId, byte pan, byte tilt, byte red, byte green, byte blue, byte intensity, float beamWidth, float beamFeather) {
        PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(controller.getBlockPos(), fixtureId, pan, tilt, red, green, blue, intensity, beamWidth, beamFeather));
    }

    // -----------------------------------------------------------------------
    // UDP server lifecycle
    // -----------------------------------------------------------------------

    private static void startClientReceiver() {
        if (running) return;
        try {
            DatagramSocket listenSocket = new DatagramSocket(PORT);
            socket = listenSocket;
            running = true;
            listenerThread = new Thread(() -> {
                byte[] receiveBuffer = new byte[65535]; // reused every iteration — safe, packetQueue stores Strings not buffers
                // Each listener keeps to its own socket and ends once it is closed, so a restart
                // never leaves an old listener reading the new socket.
                while (running && !listenSocket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                        listenSocket.receive(packet);
                        // LuminaSpot runs on this machine; ignore datagrams from other hosts.
                        if (packet.getAddress() == null || !packet.getAddress().isLoopbackAddress()) {
                            continue;
                        }
                        String jsonStr = new String(packet.getData(), 0, packet.getLength(), "UTF-8");

                        // Keep memory bounded even if a show floods UDP faster than the game thread can drain.
                        while (packetQueue.size() >= MAX_QUEUED_DATAGRAMS) {
                            packetQueue.poll();
                        }
                        packetQueue.add(jsonStr);

                    } catch (Exception receiveError) {
                        // Closing the socket in stopClientReceiver makes receive throw; that
                        // expected exception, on a closed socket, is not logged.
                        if (!listenSocket.isClosed()) {
                            MineDMX.LOGGER.error("MineDMX UDP Error: " + receiveError.getMessage(), receiveError);
                        }
                    }
                }
            }, "MineDMX-UDP-ClientListener");
            listenerThread.setDaemon(true); // won't block game exit
            listenerThread.start();
            MineDMX.LOGGER.info("MineDMX UDP Client Receiver started on port " + PORT);
        } catch (Exception e) {
            MineDMX.LOGGER.error("MineDMX Failed to start UDP server on port " + PORT, e);
        }
    }

    private static void stopClientReceiver() {
        // running is cleared and the socket closed, so the listener loop exits without logging
        // the close as an error.
        running = false;
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        packetQueue.clear();
        MineDMX.LOGGER.info("MineDMX UDP Client Receiver stopped");
    }

    private static void broadcastActiveLayouts(boolean clearFirst) {
        broadcastActiveLayouts(clearFirst, null);
    }

    private static void broadcastActiveLayouts(boolean clearFirst, String targetShow) {
        boolean sentAnyLayout = false;
        List<DMXControllerBlockEntity> targets = getMatchingControllers(targetShow);
        for (DMXControllerBlockEntity controller : targets) {
            if (!controller.getFixtureProfiles().isEmpty()) {
                // Only the first non-empty layout carries the clear, so several controllers add up
                // on the external stage instead of each wiping the previous one.
                UDPLayoutBroadcaster.broadcastLayout(controller, clearFirst && !sentAnyLayout);
                sentAnyLayout = true;
            }
        }

        if (!sentAnyLayout) {
            // When no target has fixtures, a clear is still sent so the external stage is not left
            // showing a stale layout.
            UDPLayoutBroadcaster.broadcastEmptyLayout(targetShow);
        }
    }

}
