/*
 * Network payload that pairs a block position with a name string, encoded as the position followed
 * by a UTF-8 string. Its codec routes through write and the buffer constructor, so the two must
 * stay in the same field order.
 */
package com.torreren.minedmx.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetNamePayload(BlockPos pos, String name) implements CustomPacketPayload {
    public static final Type<SetNamePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("minedmx", "set_name")
    );

    public static final StreamCodec<FriendlyByteBuf, SetNamePayload> STREAM_CODEC = StreamCodec.ofMember(
        (payload, buf) -> payload.write(buf),
        (buf) -> new SetNamePayload(buf)
    );

    public SetNamePayload(FriendlyByteBuf buf) {
        // The no-argument readUtf applies the buffer's default maximum string length, so an
        // over-long name fails to decode instead of being cut short.
        this(buf.readBlockPos(), buf.readUtf());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(name);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
