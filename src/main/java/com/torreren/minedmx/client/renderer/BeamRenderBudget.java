package com.torreren.minedmx.client.renderer;

/**
 * Per-frame spotlight beam budget; every reservation currently succeeds.
 */
public final class BeamRenderBudget {
    /**
     * Static-only holder; not meant to be instantiated.
     */
    private BeamRenderBudget() {}

    public static void reset() {}

    /**
     * Always returns true, whatever the cost value.
     */
    public static boolean reserve(int beamCost) {
        return true;
    }
}
