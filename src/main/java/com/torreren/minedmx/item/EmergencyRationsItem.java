package com.torreren.minedmx.item;

import net.minecraft.world.item.Item;

/**
 * Emergency ration pack, packed in the survival kit.
 */
public class EmergencyRationsItem extends Item {
    public EmergencyRationsItem(Properties properties) {
        super(properties);
    }
}
