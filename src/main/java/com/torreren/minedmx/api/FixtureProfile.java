/*
 * Carries one patched fixture's block position, type, DMX channel span and UI coordinates, and
 * converts it to and from a network buffer.
 */
package com.torreren.minedmx.api;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record FixtureProfile(BlockPos pos, String type, int startChannel, int channelCount, float uiX, float uiY) {

    /**
     * The codec pairs write with the buffer constructor, so both must keep one field order:
     * position, type, start channel, channel count, then UI x and y.
     */
    public static final StreamCodec<FriendlyByteBuf, FixtureProfile> STREAM_CODEC = StreamCodec.ofMember(FixtureProfile::write, FixtureProfile::new);

    public FixtureProfile(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readUtf(), buf.readInt(), buf.readInt(), buf.readFloat(), buf.readFloat());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(type);
        buf.writeInt(startChannel);
        buf.writeInt(channelCount);
        buf.writeFloat(uiX);
        buf.writeFloat(uiY);
    }
}
