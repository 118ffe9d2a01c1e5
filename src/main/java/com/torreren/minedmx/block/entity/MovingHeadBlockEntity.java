package com.torreren.minedmx.block.entity;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.api.IBeamControllable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX moving head. Pan covers 540 degrees and tilt 270, both centred, so a tilt value of 50%
 * points the beam straight up. The beam shape comes from LuminaSpot rather than DMX channels.
 */
public class MovingHeadBlockEntity extends DMXFixtureBlockEntity implements IBeamControllable {
    private float beamWidth = 0.45F;
    private float beamFeather = 0.55F;

    /**
     * Smoothed values owned by the renderer; a lastRenderTime of -1 means nothing drawn yet.
     */
    public float clientPan;
    public float clientTilt;
    public float clientR;
    public float clientG;
    public float clientB;
    public float clientDimmer;
    public long lastRenderTime = -1L;

    public MovingHeadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MOVING_HEAD_BE.get(), pos, state, "MovingHead");
    }

    public float getPan() {
        return pan / 255.0F * 540.0F - 270.0F;
    }

    public float getTilt() {
        return tilt / 255.0F * 270.0F - 135.0F;
    }

    public int getDimmer() {
        return intensity;
    }

    /**
     * Width is clamped to 0.05-2.5 and feather to 0-1, the same bounds the controller uses for its
     * no-change test.
     */
    @Override
    public void setBeamShape(float beamWidth, float beamFeather) {
        this.beamWidth = Math.max(0.05F, Math.min(2.5F, beamWidth));
        this.beamFeather = Math.max(0.0F, Math.min(1.0F, beamFeather));
        onValuesChanged();
    }

    @Override
    public float getBeamWidth() {
        return beamWidth;
    }

    @Override
    public float getBeamFeather() {
        return beamFeather;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("BeamWidth", beamWidth);
        tag.putFloat("BeamFeather", beamFeather);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("BeamWidth")) beamWidth = tag.getFloat("BeamWidth");
        if (tag.contains("BeamFeather")) beamFeather = tag.getFloat("BeamFeather");
    }
}
