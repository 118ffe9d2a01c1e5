// Stand-in for NeoForge's PacketDistributor: encodes each payload, decodes it and runs the other side's handler.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Sides;
import standin.Trace;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(true, Sides.serverPlayer, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // One client is connected here: the one playing Sides.serverPlayer.
        if (player == Sides.serverPlayer) send(false, Sides.localPlayer, payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    private static void send(boolean toServer, Player receiver, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(toServer, receiver, payload);
        for (CustomPacketPayload more : payloads) deliver(toServer, receiver, more);
    }

    private static void deliver(boolean toServer, Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registered().get(payload.type().id());
        if (registration == null || registration.toServer() != toServer)
            throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " payload registered for " + payload.type().id());
        Trace.print("[net] -> " + (toServer ? "server " : "client ") + payload.type().id() + " " + payload);
        if (receiver != null) handle(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        // The handler runs inside the send call, so the sender sees its effects before send
        // returns; NeoForge hands the payload to the connection and handles it later on the other
        // side.
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread and a completed future is returned,
            // whereas NeoForge queues the work for the game's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
