/*
 * When used on a block on the client, finds the nearest DMX controller block entity inside a cube
 * around the clicked block. It then sends the clicked block's offset from that controller as a
 * JSON UDP datagram to the local machine on UDPClientReceiver.returnPort. The server side only
 * reports success. Each click that finds a controller starts a new sending thread and gives the
 * player action-bar feedback plus a 10-tick cooldown.
 */
package com.torreren.minedmx.item;

import com.google.gson.JsonObject;
import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.network.UDPClientReceiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ScreenFrontMapperItem extends Item {
    /**
     * Half-width of the search cube, making it 193 blocks per side, or 7,189,057 positions checked
     * on every click.
     */
    private static final int SEARCH_RADIUS = 96;

    public ScreenFrontMapperItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos clickedPos = context.getClickedPos();
        // On the server the item does nothing and just reports SUCCESS; all the work happens on
        // the client.
        if (!level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        BlockPos controllerPos = findNearestController(level, clickedPos);
        if (controllerPos == null) {
            if (player != null) {
                player.displayClientMessage(Component.literal("§cNo DMX Controller found nearby."), true);
            }
            return InteractionResult.FAIL;
        }

        // Offsets run from controller to clicked block: a click at (105, 70, -20) with the
        // controller at (100, 64, -30) sends (5, 6, 10).
        int offsetX = clickedPos.getX() - controllerPos.getX();
        int offsetY = clickedPos.getY() - controllerPos.getY();
        int offsetZ = clickedPos.getZ() - controllerPos.getZ();
        sendFrontMarker(offsetX, offsetY, offsetZ);

        if (player != null) {
            player.displayClientMessage(Component.literal("§aScreen front mapped for LuminaSpot."), true);
            // The 10-tick cooldown, half a second, is added only when a controller was found and a
            // player exists.
            player.getCooldowns().addCooldown(this, 10);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private BlockPos findNearestController(Level level, BlockPos origin) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // betweenClosed yields one reused mutable position, so the match must be copied with
        // immutable() before the loop advances.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                origin.offset(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof DMXControllerBlockEntity)) {
                continue;
            }

            double distance = pos.distSqr(origin);
            // The strict less-than keeps the first controller scanned when two are at equal
            // distance, and squared distance is enough for the comparison.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = pos.immutable();
            }
        }

        return nearest;
    }

    private void sendFrontMarker(int offsetX, int offsetY, int offsetZ) {
        // The socket work runs on its own thread so it never blocks the client thread. A failure
        // is only printed to stderr, after the player has already been told the mapping succeeded.
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                JsonObject root = new JsonObject();
                root.addProperty("app", "LuminaSpot");
                root.addProperty("version", 1);
                root.addProperty("command", "front_marker");

                JsonObject position = new JsonObject();
                position.addProperty("x", offsetX);
                position.addProperty("y", offsetY);
                position.addProperty("z", offsetZ);
                root.add("position", position);

                // The payload has app, version 1 and command front_marker at the top level, with
                // the x, y and z offsets nested under position.
                byte[] data = root.toString().getBytes("UTF-8");
                InetAddress address = InetAddress.getByName("127.0.0.1");
                DatagramPacket packet = new DatagramPacket(data, data.length, address, UDPClientReceiver.returnPort);
                socket.send(packet);
            } catch (Exception e) {
                System.err.println("Failed to send LuminaSpot front marker: " + e.getMessage());
            }
        }, "MineDMX-ScreenFrontMapper").start();
    }
}
