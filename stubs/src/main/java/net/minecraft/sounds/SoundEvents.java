// Stand-in for Minecraft's SoundEvents: only the sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Each sound is built here with no registry involved, unlike Minecraft, where these are registered
 * sound events.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(sound("item.armor.equip_generic"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(sound("item.armor.equip_leather"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(sound("entity.generic.explode"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(sound("block.note_block.pling"));
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEE_LOOP_AGGRESSIVE = sound("entity.bee.loop_aggressive");
    public static final SoundEvent BUNDLE_DROP_CONTENTS = sound("item.bundle.drop_contents");
    public static final SoundEvent COPPER_BULB_TURN_ON = sound("block.copper_bulb.turn_on");
    public static final SoundEvent DISPENSER_FAIL = sound("block.dispenser.fail");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");
    public static final SoundEvent LAVA_EXTINGUISH = sound("block.lava.extinguish");
    public static final SoundEvent LEVER_CLICK = sound("block.lever.click");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = sound("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = sound("entity.lightning_bolt.thunder");
    public static final SoundEvent PISTON_EXTEND = sound("block.piston.extend");
    public static final SoundEvent POINTED_DRIPSTONE_DRIP_WATER = sound("block.pointed_dripstone.drip_water");
    public static final SoundEvent UI_BUTTON_CLICK = sound("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
