/*
 * Holds the model-layer key for the long choir skirt, used both to register and to bake that
 * layer.
 */
package com.torreren.minedmx.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public final class ChoirWearClient {
    public static final ModelLayerLocation LONG_CHOIR_SKIRT_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minedmx", "long_choir_skirt"), "main");

    private ChoirWearClient() {
    }
}
