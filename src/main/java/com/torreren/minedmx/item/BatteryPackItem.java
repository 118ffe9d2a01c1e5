package com.torreren.minedmx.item;

import net.minecraft.world.item.Item;

/**
 * Lithium battery pack, packed in the survival kit.
 */
public class BatteryPackItem extends Item {
    public BatteryPackItem(Properties properties) {
        super(properties);
    }
}
