package com.torreren.minedmx.api;

/**
 * Fixtures that emit explicit red, green, blue and intensity values.
 */
public interface IColoredLightEmitter {

    /**
     * Each colour channel and the intensity are plain ints; their range is left to
     * implementations.
     */
    int getLightRed();

    int getLightGreen();

    int getLightBlue();

    int getLightIntensity();
}
