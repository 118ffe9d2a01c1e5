/*
 * Registers the mod's items and one armor material in two NeoForge deferred registers under the
 * "minedmx" namespace. Most entries are block items that wrap blocks from ModBlocks, and the rest
 * are tool and survival items built from plain properties. The formal wear pieces and the choir
 * skirt are built on the FORMAL_FABRIC material and start with a black dye color. Each holder only
 * yields its value after its register has been attached to an event bus and the matching registry
 * has been filled. Until then, the suppliers stored here are not run.
 */
package com.torreren.minedmx;

import com.torreren.minedmx.item.BatteryPackItem;
import com.torreren.minedmx.item.DMXLinkerItem;
import com.torreren.minedmx.item.EmergencyRationsItem;
import com.torreren.minedmx.item.FlashlightItem;
import com.torreren.minedmx.item.FormalWearArmorItem;
import com.torreren.minedmx.item.LongChoirSkirtItem;
import com.torreren.minedmx.item.LuminaRemoteItem;
import com.torreren.minedmx.item.MedkitItem;
import com.torreren.minedmx.item.ScreenFrontMapperItem;
import com.torreren.minedmx.item.SurvivalKitItem;
import com.torreren.minedmx.item.ThermalBlanketItem;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Item register for the "minedmx" namespace. Every id passed to it becomes "minedmx:<id>" and
     * must be unique within this register.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "minedmx");

    /**
     * ModBlocks is read through get() inside the supplier, so it is only looked up when the item
     * registry is filled. By then the block registry has already been filled, and the block is
     * there.
     */
    public static final DeferredHolder<Item, BlockItem> DMX_CONTROLLER_ITEM = ITEMS.register("dmx_controller",
            () -> new BlockItem(ModBlocks.DMX_CONTROLLER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> MOVING_HEAD_ITEM = ITEMS.register("moving_head",
            () -> new BlockItem(ModBlocks.MOVING_HEAD.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> LASER_ITEM = ITEMS.register("laser",
            () -> new BlockItem(ModBlocks.LASER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> HOUSE_LIGHT_ITEM = ITEMS.register("house_light",
            () -> new BlockItem(ModBlocks.HOUSE_LIGHT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> BAR_LIGHT_ITEM = ITEMS.register("bar_light",
            () -> new BlockItem(ModBlocks.BAR_LIGHT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> ACCENT_LIGHT_ITEM = ITEMS.register("accent_light",
            () -> new BlockItem(ModBlocks.ACCENT_LIGHT.get(), new Item.Properties()));

    /**
     * Tool items get default properties. Their behaviour lives in their own item classes.
     */
    public static final DeferredHolder<Item, DMXLinkerItem> DMX_LINKER = ITEMS.register("dmx_linker",
            () -> new DMXLinkerItem(new Item.Properties()));

    public static final DeferredHolder<Item, LuminaRemoteItem> LUMINA_REMOTE = ITEMS.register("lumina_remote",
            () -> new LuminaRemoteItem(new Item.Properties()));

    public static final DeferredHolder<Item, ScreenFrontMapperItem> SCREEN_FRONT_MAPPER = ITEMS.register("screen_front_mapper",
            () -> new ScreenFrontMapperItem(new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> BACKUP_LIGHT_ITEM = ITEMS.register("backup_light",
            () -> new BlockItem(ModBlocks.BACKUP_LIGHT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> GENERATOR_ITEM = ITEMS.register("generator",
            () -> new BlockItem(ModBlocks.GENERATOR.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> STREET_LIGHT_ITEM = ITEMS.register("street_light",
            () -> new BlockItem(ModBlocks.STREET_LIGHT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> SOLAR_PANEL_ITEM = ITEMS.register("solar_panel",
            () -> new BlockItem(ModBlocks.SOLAR_PANEL.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> HYDROTHERMAL_GENERATOR_ITEM = ITEMS.register("hydrothermal_generator",
            () -> new BlockItem(ModBlocks.HYDROTHERMAL_GENERATOR.get(), new Item.Properties()));

    public static final DeferredHolder<Item, FlashlightItem> FLASHLIGHT = ITEMS.register("flashlight",
            () -> new FlashlightItem(new Item.Properties()));

    public static final DeferredHolder<Item, SurvivalKitItem> SURVIVAL_KIT = ITEMS.register("survival_kit",
            () -> new SurvivalKitItem(new Item.Properties()));

    public static final DeferredHolder<Item, BatteryPackItem> BATTERY_PACK = ITEMS.register("battery_pack",
            () -> new BatteryPackItem(new Item.Properties()));

    public static final DeferredHolder<Item, EmergencyRationsItem> EMERGENCY_RATIONS = ITEMS.register("emergency_rations",
            () -> new EmergencyRationsItem(new Item.Properties()));

    public static final DeferredHolder<Item, MedkitItem> MEDKIT = ITEMS.register("medkit",
            () -> new MedkitItem(new Item.Properties()));

    public static final DeferredHolder<Item, ThermalBlanketItem> THERMAL_BLANKET = ITEMS.register("thermal_blanket",
            () -> new ThermalBlanketItem(new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> FLOOD_WATER_ITEM = ITEMS.register("flood_water",
            () -> new BlockItem(ModBlocks.FLOOD_WATER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> FLOOD_RESIDUE_ITEM = ITEMS.register("flood_residue",
            () -> new BlockItem(ModBlocks.FLOOD_RESIDUE.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> FLOOD_ALARM_ITEM = ITEMS.register("flood_alarm",
            () -> new BlockItem(ModBlocks.FLOOD_ALARM.get(), new Item.Properties()));

    /**
     * Separate register for armor materials. It has to be attached to the event bus along with
     * ITEMS, or FORMAL_FABRIC never resolves.
     */
    public static final DeferredRegister<ArmorMaterial> FABRICS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "minedmx");

    /**
     * The arguments give an empty per-slot defense map, enchantment value 0, the leather equip
     * sound, an empty repair ingredient, one texture layer named "minedmx:formal_fabric", and
     * toughness and knockback resistance of 0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> FORMAL_FABRIC = FABRICS.register("formal_fabric",
            () -> new ArmorMaterial(Map.of(), 0, Holder.direct(SoundEvents.ARMOR_EQUIP_LEATHER.value()),
                    () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("minedmx", "formal_fabric"))),
                    0.0f, 0.0f));

    public static final DeferredHolder<Item, BlockItem> CHOIR_RISER_ITEM = ITEMS.register("choir_riser",
            () -> new BlockItem(ModBlocks.CHOIR_RISER.get(), new Item.Properties()));

    /**
     * Packed RGB colour used as the starting dye for every formal wear item. As a compile-time
     * constant it is already set when the static fields below call formalWear.
     */
    private static final int FORMAL_BLACK = 0x111216;

    /**
     * These fields call formalWear during static initialisation, so they rely on ITEMS being
     * declared above them. Moving them before ITEMS would pass a null register.
     */
    public static final DeferredHolder<Item, ArmorItem> MENS_LONG_SLEEVE_SHIRT = formalWear("mens_long_sleeve_shirt", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> FORMAL_TROUSERS = formalWear("formal_trousers", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> FORMAL_SHOES = formalWear("formal_shoes", ArmorItem.Type.BOOTS);
    public static final DeferredHolder<Item, ArmorItem> WOMENS_DRESS_SHIRT = formalWear("womens_dress_shirt", ArmorItem.Type.CHESTPLATE);

    /**
     * The holder is typed as ArmorItem, so LongChoirSkirtItem must be one. It is built like
     * formalWear's items but without a slot type argument.
     */
    public static final DeferredHolder<Item, ArmorItem> LONG_CHOIR_SKIRT = ITEMS.register("long_choir_skirt",
            () -> new LongChoirSkirtItem(FORMAL_FABRIC, new Item.Properties().stacksTo(1)
                    .component(DataComponents.DYED_COLOR, new DyedItemColor(FORMAL_BLACK, false))));

    /**
     * Registers one formal wear piece for the given slot. It uses FORMAL_FABRIC, a stack size of 1
     * and FORMAL_BLACK as the default dye, with the tooltip flag false so the colour line is
     * hidden.
     */
    private static DeferredHolder<Item, ArmorItem> formalWear(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new FormalWearArmorItem(FORMAL_FABRIC, type, new Item.Properties().stacksTo(1)
                .component(DataComponents.DYED_COLOR, new DyedItemColor(FORMAL_BLACK, false))));
    }
}
