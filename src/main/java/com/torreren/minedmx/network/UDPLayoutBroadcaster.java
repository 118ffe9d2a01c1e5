package com.torreren.minedmx.network;

import com.google.gson.JsonObject;
import com.torreren.minedmx.MineDMX;
import com.torreren.minedmx.api.FixtureProfile;
import com.torreren.minedmx.api.IDMXReceiver;
import com.torreren.minedmx.block.AccentLightBlock;
import com.torreren.minedmx.block.BarLightBlock;
import com.torreren.minedmx.block.HouseLightBlock;
import com.torreren.minedmx.block.LaserBlock;
import com.torreren.minedmx.block.MovingHeadBlock;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Broadcasts the active DMX layout from the stage to the external LuminaSpot server
 * using UDP.
 */
public class UDPLayoutBroadcaster {
    private static final int PORT = 6455;

    /**
     * Sends the layout with a "clear" message first.
     */
    public static void broadcastLayout(DMXControllerBlockEntity controller) {
        broadcastLayout(controller, true);
    }

    /**
     * Maps a free-form stage profile type into one of LuminaSpot's canonical runtime kinds.
     */
    public static String mapProfileTypeToKind(String rawType) {
        if (rawType == null) return "Spotlight";
        String lower = rawType.trim().toLowerCase();
        if (lower.contains("moving") || lower.contains("head")) return "Moving Head";
        if (lower.contains("laser")) return "Laser";
        if (lower.contains("house")) return "House Light";
        if (lower.contains("accent")) return "Hall Accent";
        if (lower.contains("bar") || lower.contains("wash")) return "Wash";
        if (lower.contains("spot")) return "Spotlight";
        return "Spotlight";
    }

    /**
     * Does nothing on the server side or when the level is null. Each call starts its own thread,
     * so the datagrams of two calls made close together may interleave on the wire.
     */
    public static void broadcastLayout(DMXControllerBlockEntity controller, boolean clearFirst) {
        // Ensure this runs on the client
        if (controller.getLevel() == null || !controller.getLevel().isClientSide) return;

        // Send from a separate thread, off the game thread
        new Thread(() -> {
            // An exception anywhere in the send is caught and logged below, and it ends only this
            // thread.
            try {
                List<FixtureProfile> profiles = controller.getFixtureProfiles();
                String setName = controller.getSetName();

                // An empty profile list sends a "clear" message whatever clearFirst says, with the
                // set name used as the show.
                if (profiles.isEmpty()) {
                    // Clear if empty
                    broadcastEmptyLayout(setName);
                    MineDMX.LOGGER.info("MineDMX stage layout is empty, sent clear command.");
                    return;
                }

                BlockPos controllerPos = controller.getBlockPos();

                // Sends from an unbound local port. The try-with-resources block closes the socket
                // after the last fixture is sent, or when a send fails.
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress address = InetAddress.getByName("127.0.0.1");

                    // Send a lightweight "clear" command to reset the LuminaSpot stage setup
                    if (clearFirst) {
                        JsonObject clearRoot = new JsonObject();
                        clearRoot.addProperty("app", "LuminaSpot");
                        clearRoot.addProperty("version", 1);
                        clearRoot.addProperty("command", "clear");
                        // "show" and "setName" are added only when the set name is non-empty, so
                        // messages for an unnamed set carry neither field.
                        if (setName != null && !setName.isEmpty()) {
                            clearRoot.addProperty("show", setName);
                            clearRoot.addProperty("setName", setName);
                        }

                        byte[] clearBuffer = clearRoot.toString().getBytes("UTF-8");
                        DatagramPacket clearPacket = new DatagramPacket(clearBuffer, clearBuffer.length, address, UDPClientReceiver.returnPort);
                        socket.send(clearPacket);

                        // Brief pause before sending the fixtures
                        Thread.sleep(50);
                    }

                    // The loop index becomes the "fixture" field. This is the same index
                    // UDPClientReceiver uses to address a fixture through updateFixtureById, so
                    // incoming commands map back to these placements.
                    for (int i = 0; i < profiles.size(); i++) {
                        FixtureProfile profile = profiles.get(i);
                        BlockPos fixturePos = profile.pos();

                        // Calculate position offset relative to controller
                        int offsetX = fixturePos.getX() - controllerPos.getX();
                        // Offsets are block deltas from the controller. For example, a fixture at
                        // (10, 65, -3) with the controller at (8, 64, 0) is sent as (2, 1, -3).
                        int offsetY = fixturePos.getY() - controllerPos.getY();
                        int offsetZ = fixturePos.getZ() - controllerPos.getZ();

                        JsonObject root = new JsonObject();
                        root.addProperty("app", "LuminaSpot");
                        root.addProperty("version", 1);
                        root.addProperty("command", "placement");
                        root.addProperty("fixture", i);
                        if (setName != null && !setName.isEmpty()) {
                            root.addProperty("show", setName);
                            root.addProperty("setName", setName);
                        }

                        // First prioritize the fixture type reported by the receiver block entity
                        String rawType = profile.type();
                        // The type comes from the receiver block entity when it reports a
                        // non-empty one. Otherwise it comes from the block class, and failing that
                        // it stays profile.type(). A receiver that reports an empty type keeps
                        // profile.type() and skips the block check.
                        if (controller.getLevel() != null) {
                            BlockEntity be = controller.getLevel().getBlockEntity(fixturePos);
                            if (be instanceof IDMXReceiver receiver) {
                                String actualType = receiver.getFixtureType();
                                if (actualType != null && !actualType.isEmpty()) {
                                    rawType = actualType;
                                }
                            } else {
                                // Fallback to block type names
                                Block b = controller.getLevel().getBlockState(fixturePos).getBlock();
                                // These raw names are chosen to feed mapProfileTypeToKind. For
                                // example, "BarLight" contains "bar" and maps to "Wash", and
                                // "AccentLight" maps to "Hall Accent".
                                if (b instanceof MovingHeadBlock) {
                                    rawType = "MovingHead";
                                } else if (b instanceof HouseLightBlock) {
                                    rawType = "HouseLight";
                                } else if (b instanceof BarLightBlock) {
                                    rawType = "BarLight";
                                } else if (b instanceof LaserBlock) {
                                    rawType = "Laser";
                                } else if (b instanceof AccentLightBlock) {
                                    rawType = "AccentLight";
                                }
                            }
                        }

                        String kind = mapProfileTypeToKind(rawType);
                        // The display name is the kind plus a one-based position. For example,
                        // index 2 with kind "Wash" becomes "Wash 3".
                        root.addProperty("name", kind + " " + (i + 1));
                        root.addProperty("kind", kind);
                        root.addProperty("type", kind);

                        JsonObject pos = new JsonObject();
                        pos.addProperty("x", offsetX);
                        pos.addProperty("y", offsetY);
                        pos.addProperty("z", offsetZ);
                        root.add("position", pos);

                        byte[] buffer = root.toString().getBytes("UTF-8");
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, UDPClientReceiver.returnPort);
                        socket.send(packet);

                        // Brief pause between fixture packets
                        Thread.sleep(5);
                    }
                }

                // Logged only after every datagram has been sent without an exception.
                MineDMX.LOGGER.info("MineDMX broadcasted new stage layout (" + setName + "): " + profiles.size() + " fixtures");

            } catch (Exception e) {
                MineDMX.LOGGER.error("MineDMX failed to broadcast layout", e);
            }
        }, "MineDMX-UDP-Broadcast").start();
    }

    public static void broadcastEmptyLayout() {
        broadcastEmptyLayout(null);
    }

    /**
     * Runs on the calling thread. When UDPClientReceiver routes a "sync" or "heartbeat" that finds
     * no fixtures, that thread is the game tick thread. A failure is logged and never thrown.
     */
    public static void broadcastEmptyLayout(String showName) {
        try {
            JsonObject clearRoot = new JsonObject();
            clearRoot.addProperty("app", "LuminaSpot");
            clearRoot.addProperty("version", 1);
            clearRoot.addProperty("command", "clear");
            if (showName != null && !showName.isEmpty()) {
                clearRoot.addProperty("show", showName);
                clearRoot.addProperty("setName", showName);
            }

            // Opens a fresh socket for this single datagram.
            try (DatagramSocket socket = new DatagramSocket()) {
                InetAddress address = InetAddress.getByName("127.0.0.1");
                byte[] clearBuffer = clearRoot.toString().getBytes("UTF-8");
                DatagramPacket clearPacket = new DatagramPacket(clearBuffer, clearBuffer.length, address, UDPClientReceiver.returnPort);
                socket.send(clearPacket);
            }
            MineDMX.LOGGER.info("MineDMX broadcasted empty stage layout (clear command)");
        } catch (Exception e) {
            MineDMX.LOGGER.error("MineDMX failed to broadcast empty layout", e);
        }
    }
}
