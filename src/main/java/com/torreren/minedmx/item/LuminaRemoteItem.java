package com.torreren.minedmx.item;

import net.minecraft.world.item.Item;

/**
 * Handheld remote for the LuminaSpot desktop app.
 */
public class LuminaRemoteItem extends Item {
    public LuminaRemoteItem(Properties properties) {
        super(properties);
    }
}
