/*
 * Network payload that carries one fixture's DMX channel values for a controller: pan, tilt, RGB
 * and intensity as single bytes plus two float beam shape values. The stream codec ties write to
 * the buffer constructor, so both sides must handle the fields in the same order.
 */
package com.torreren.minedmx.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DMXFixtureUpdatePayload(
    BlockPos controllerPos,
    int fixtureId,
    byte pan,
    byte tilt,
    byte red,
    byte green,
    byte blue,
    byte intensity,
    float beamWidth,
    float beamFeather
) implements CustomPacketPayload {
    public static final Type<DMXFixtureUpdatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("minedmx", "dmx_fixture_update")
    );

    /**
     * ofMember pairs the instance write method with the buffer constructor, so encoding and
     * decoding stay defined in one place.
     */
    public static final StreamCodec<FriendlyByteBuf, DMXFixtureUpdatePayload> STREAM_CODEC = StreamCodec.ofMember(
        (payload, buf) -> payload.write(buf),
        (buf) -> new DMXFixtureUpdatePayload(buf)
    );

    /**
     * Reads the fields in exactly the order write emits them; changing one side without the other
     * would shift every later field.
     */
    public DMXFixtureUpdatePayload(FriendlyByteBuf buf) {
        this(
            buf.readBlockPos(),
            buf.readVarInt(),
            buf.readByte(),
            buf.readByte(),
            buf.readByte(),
            buf.readByte(),
            buf.readByte(),
            buf.readByte(),
            buf.readFloat(),
            buf.readFloat()
        );
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(controllerPos);
        // The fixture id is sent as a VarInt, so small ids take one byte while values up to the
        // full int range still fit.
        buf.writeVarInt(fixtureId);
        // Channels travel as signed Java bytes, so a DMX value of 200 arrives as -56; readers must
        // mask with 0xFF to get 0 to 255.
        buf.writeByte(pan);
        buf.writeByte(tilt);
        buf.writeByte(red);
        buf.writeByte(green);
        buf.writeByte(blue);
        buf.writeByte(intensity);
        buf.writeFloat(beamWidth);
        buf.writeFloat(beamFeather);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
