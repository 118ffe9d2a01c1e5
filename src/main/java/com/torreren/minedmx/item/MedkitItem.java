package com.torreren.minedmx.item;

import net.minecraft.world.item.Item;

/**
 * Trauma medkit, packed in the survival kit.
 */
public class MedkitItem extends Item {
    public MedkitItem(Properties properties) {
        super(properties);
    }
}
