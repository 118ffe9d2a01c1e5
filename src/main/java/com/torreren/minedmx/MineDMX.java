package com.torreren.minedmx;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entry point. Every event handler is an @EventBusSubscriber class that registers itself, so
 * the constructor only attaches the deferred registers to the mod event bus.
 */
@Mod("minedmx")
public class MineDMX {
    public static final Logger LOGGER = LogUtils.getLogger();

    public MineDMX(IEventBus modEventBus) {
        // Blocks come before block entities and items, whose suppliers read the block holders.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModItems.FABRICS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
    }
}
