package com.torreren.minedmx.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * Floor-length choir skirt worn in the leggings slot; ClientSetup gives it its own worn model.
 */
public class LongChoirSkirtItem extends ArmorItem {
    public LongChoirSkirtItem(Holder<ArmorMaterial> material, Properties properties) {
        super(material, ArmorItem.Type.LEGGINGS, properties);
    }
}
