package com.torreren.minedmx.api;

/**
 * Block entities implementing this can have their beam width and feather
 * controlled.
 *
 * beamWidth  — cone opening angle.
 * beamFeather — penumbra soft-edge amount.
 */
public interface IBeamControllable {

    /**
     * Sets both shape values in one call so width and feather change together.
     */
    void setBeamShape(float beamWidth, float beamFeather);

    float getBeamWidth();

    float getBeamFeather();
}
