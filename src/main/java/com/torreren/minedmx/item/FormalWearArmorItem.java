package com.torreren.minedmx.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * A formal garment worn in an armor slot; the formal fabric material gives it no protection.
 */
public class FormalWearArmorItem extends ArmorItem {
    public FormalWearArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }
}
