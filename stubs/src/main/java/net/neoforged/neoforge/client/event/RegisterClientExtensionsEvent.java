// Stand-in for NeoForge's RegisterClientExtensionsEvent: only what this mod calls. The extensions are kept by item and fluid type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();
    private final Map<FluidType, IClientFluidTypeExtensions> fluidTypes = new LinkedHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... targets) {
        // Registering a second extension for an item here quietly replaces the first, whereas
        // NeoForge rejects a duplicate client extension registration with an exception.
        for (Item item : targets) items.put(item, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... targets) {
        for (FluidType type : targets) fluidTypes.put(type, extensions);
    }

    public Map<Item, IClientItemExtensions> getItemExtensions() {
        return items;
    }

    public Map<FluidType, IClientFluidTypeExtensions> getFluidTypeExtensions() {
        return fluidTypes;
    }
}
