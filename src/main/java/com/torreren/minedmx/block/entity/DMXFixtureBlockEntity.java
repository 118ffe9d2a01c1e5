/*
 * Keeps one fixture's six DMX values, read from the controller's universe through receiveDMX and
 * apply. A change spreads through onValuesChanged: the server saves it, syncs it and sets the
 * vanilla light, and the client marks the block for a coloured relight. NBT loading reuses apply,
 * so update packets also trigger the client relight.
 */
package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.api.IColoredLightEmitter;
import com.torreren.minedmx.api.IDMXReceiver;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared state of the five DMX fixtures: six channels from the start channel, read as pan, tilt,
 * red, green, blue and intensity, each 0-255.
 */
public abstract class DMXFixtureBlockEntity extends BlockEntity implements IDMXReceiver, IColoredLightEmitter {
    /**
     * This is the width of the channel block each fixture reads, also reported through
     * getChannelCount.
     */
    private static final int CHANNEL_COUNT = 6;
    private final String fixtureType;
    /**
     * A zero-based index into the array given to receiveDMX, which stays 0 until setStartChannel
     * or a load sets it.
     */
    private int startChannel;
    protected int pan;
    protected int tilt;
    protected int red;
    protected int green;
    protected int blue;
    protected int intensity;

    protected DMXFixtureBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, String fixtureType) {
        super(type, pos, state);
        this.fixtureType = fixtureType;
    }

    /**
     * The controller passes its whole universe, so the values are read from this fixture's start
     * channel; bytes are masked back to 0-255.
     */
    @Override
    public void receiveDMX(byte[] data) {
        // The whole frame is dropped when the six channels would run past the array. With a
        // 512-byte universe, start 507 would read up to index 512 and is rejected, while 506 is
        // the last accepted start.
        if (startChannel < 0 || startChannel + CHANNEL_COUNT > data.length) return;
        apply(data, startChannel);
    }

    private void apply(byte[] data, int offset) {
        int[] values = new int[CHANNEL_COUNT];
        for (int k = 0; k < CHANNEL_COUNT; k++) {
            // Masking turns a signed byte back into 0-255, so a byte of -1 becomes 255.
            values[k] = data[offset + k] & 0xFF;
        }
        // An unchanged frame returns here, so resending the same universe causes no save, packet
        // or relight.
        if (values[0] == pan && values[1] == tilt && values[2] == red && values[3] == green
                && values[4] == blue && values[5] == intensity) {
            return;
        }
        pan = values[0];
        tilt = values[1];
        red = values[2];
        green = values[3];
        blue = values[4];
        intensity = values[5];
        onValuesChanged();
    }

    /**
     * Saves the change; the server sends it to clients and updates the vanilla light, the client
     * asks Colorful Lighting to relight the block.
     */
    protected void onValuesChanged() {
        setChanged();
        if (level == null) return;
        if (!level.isClientSide) {
            // This update makes clients receive getUpdatePacket and load the new values, and that
            // load is where their relight happens.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            FixtureLightHelper.update(level, worldPosition, red, green, blue, intensity);
        } else {
            FixtureLightHelper.markColoredLightDirty(level, worldPosition);
        }
    }

    @Override
    public void setStartChannel(int startChannel) {
        this.startChannel = startChannel;
        setChanged();
    }

    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    @Override
    public String getFixtureType() {
        return fixtureType;
    }

    public int getColorR() {
        return red;
    }

    public int getColorG() {
        return green;
    }

    public int getColorB() {
        return blue;
    }

    public int getIntensity() {
        return intensity;
    }

    @Override
    public int getLightRed() {
        return red;
    }

    @Override
    public int getLightGreen() {
        return green;
    }

    @Override
    public int getLightBlue() {
        return blue;
    }

    @Override
    public int getLightIntensity() {
        return intensity;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide) {
            // Only client copies are tracked, and setRemoved untracks the same position, so the
            // tracked set follows loaded client fixtures.
            FixtureLightHelper.trackFixture(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && level.isClientSide) {
            FixtureLightHelper.untrackFixture(worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("StartChannel", startChannel);
        // The values are saved as six bytes in channel order. The casts keep the low 8 bits and
        // apply masks them back, so 200 saves as -56 and loads as 200.
        tag.putByteArray("Values", new byte[] {(byte) pan, (byte) tilt, (byte) red, (byte) green, (byte) blue, (byte) intensity});
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        startChannel = tag.getInt("StartChannel");
        byte[] values = tag.getByteArray("Values");
        // Applied like received data, so a client copy relights when an update arrives.
        if (values.length == CHANNEL_COUNT) {
            // An array of any other length, including a missing Values key, leaves the current
            // values unchanged.
            apply(values, 0);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the same fields as a save, so the chunk data sent to a client
        // includes the start channel and the values.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
