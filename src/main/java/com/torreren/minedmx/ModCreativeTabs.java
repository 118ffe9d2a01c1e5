/*
 * Defines one creative inventory tab, titled by the "itemGroup.minedmx_tab" translation key and
 * shown with the DMX linker as its icon. The displayItems callback fills the tab from ModItems
 * holders when the tab's contents are built, so every item it calls get() on must already be
 * registered by then. Items appear in the tab in exactly the order they are accepted.
 */
package com.torreren.minedmx;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "minedmx");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MINEDMX_TAB =
            CREATIVE_MODE_TABS.register("minedmx_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.minedmx_tab"))
                    .icon(() -> ModItems.DMX_LINKER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Block items for the DMX controller and the light fixtures lead the list,
                        // followed by the linker, remote and mapper items.
                        output.accept(ModItems.DMX_CONTROLLER_ITEM.get());
                        output.accept(ModItems.MOVING_HEAD_ITEM.get());
                        output.accept(ModItems.LASER_ITEM.get());
                        output.accept(ModItems.HOUSE_LIGHT_ITEM.get());
                        output.accept(ModItems.BAR_LIGHT_ITEM.get());
                        output.accept(ModItems.ACCENT_LIGHT_ITEM.get());
                        output.accept(ModItems.DMX_LINKER.get());
                        output.accept(ModItems.LUMINA_REMOTE.get());
                        output.accept(ModItems.SCREEN_FRONT_MAPPER.get());
                        // Power blocks come next, then the flashlight and the survival supplies.
                        output.accept(ModItems.BACKUP_LIGHT_ITEM.get());
                        output.accept(ModItems.GENERATOR_ITEM.get());
                        output.accept(ModItems.STREET_LIGHT_ITEM.get());
                        output.accept(ModItems.SOLAR_PANEL_ITEM.get());
                        output.accept(ModItems.HYDROTHERMAL_GENERATOR_ITEM.get());
                        output.accept(ModItems.FLASHLIGHT.get());
                        output.accept(ModItems.SURVIVAL_KIT.get());
                        output.accept(ModItems.BATTERY_PACK.get());
                        output.accept(ModItems.EMERGENCY_RATIONS.get());
                        output.accept(ModItems.MEDKIT.get());
                        output.accept(ModItems.THERMAL_BLANKET.get());
                        // The flood entries follow the survival supplies.
                        output.accept(ModItems.FLOOD_WATER_ITEM.get());
                        output.accept(ModItems.FLOOD_RESIDUE_ITEM.get());
                        output.accept(ModItems.FLOOD_ALARM_ITEM.get());
                        // The choir riser and clothing close the list; an item not accepted here
                        // is absent from this tab even if it is registered.
                        output.accept(ModItems.CHOIR_RISER_ITEM.get());
                        output.accept(ModItems.MENS_LONG_SLEEVE_SHIRT.get());
                        output.accept(ModItems.FORMAL_TROUSERS.get());
                        output.accept(ModItems.FORMAL_SHOES.get());
                        output.accept(ModItems.WOMENS_DRESS_SHIRT.get());
                        output.accept(ModItems.LONG_CHOIR_SKIRT.get());
                    })
                    .build());
}
