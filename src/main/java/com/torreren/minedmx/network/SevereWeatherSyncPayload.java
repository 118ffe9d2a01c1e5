/*
 * Carries grid and storm state from server to client in a fixed binary layout: three flags, then
 * three floats for power multiplier, thunder shake and storm visual intensity.
 */
package com.torreren.minedmx.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SevereWeatherSyncPayload(boolean severeStormActive, boolean isBlizzard, boolean powerOut, float powerMultiplier, float thunderShake, float stormVisualIntensity) implements CustomPacketPayload {
    public static final Type<SevereWeatherSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minedmx",
            "severe_weather_sync"));
    /**
     * Encoding goes through write and decoding through the buffer constructor, so the two must
     * stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, SevereWeatherSyncPayload> STREAM_CODEC = StreamCodec.ofMember(
            (value, buf) -> value.write(buf), SevereWeatherSyncPayload::new);

    /**
     * Fields are read in exactly the order write emits them; reordering one side alone would shift
     * every later value.
     */
    public SevereWeatherSyncPayload(FriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                buf.readFloat());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(this.severeStormActive);
        buf.writeBoolean(this.isBlizzard);
        buf.writeBoolean(this.powerOut);
        buf.writeFloat(this.powerMultiplier);
        buf.writeFloat(this.thunderShake);
        buf.writeFloat(this.stormVisualIntensity);
    }

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
