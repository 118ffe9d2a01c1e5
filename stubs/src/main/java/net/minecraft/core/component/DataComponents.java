// Stand-in for Minecraft's DataComponents: only the vanilla component this mod uses.
package net.minecraft.core.component;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.DyedItemColor;
import standin.Ids;

public final class DataComponents {
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Built without the codecs Minecraft gives the dyed colour.
        DataComponentType<T> type = DataComponentType.<T>builder().build();
        Ids.put(Registries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
