package com.torreren.minedmx.item;

import net.minecraft.world.item.Item;

/**
 * Thermal blanket, packed in the survival kit.
 */
public class ThermalBlanketItem extends Item {
    public ThermalBlanketItem(Properties properties) {
        super(properties);
    }
}
