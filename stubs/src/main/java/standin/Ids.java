// Stand-in support: the game's registries, filled when the host posts registration.
package standin;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Registered objects by registry and id, and the id of each object. */
public final class Ids {
    private static final Map<ResourceLocation, Map<ResourceLocation, Object>> BY_REGISTRY = new LinkedHashMap<>();
    private static final Map<Object, ResourceLocation> IDS = new IdentityHashMap<>();

    private Ids() {}

    public static synchronized void put(ResourceKey<? extends Registry<?>> registry, ResourceLocation id, Object value) {
        // A repeated id replaces the earlier value without error, where the game's registry
        // rejects a duplicate key.
        BY_REGISTRY.computeIfAbsent(registry.location(), k -> new LinkedHashMap<>()).put(id, value);
        IDS.put(value, id);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        Map<ResourceLocation, Object> entries = BY_REGISTRY.get(registry.location());
        return entries == null ? null : (T) entries.get(id);
    }

    public static synchronized Map<ResourceLocation, Object> all(ResourceKey<? extends Registry<?>> registry) {
        return new LinkedHashMap<>(BY_REGISTRY.getOrDefault(registry.location(), Map.of()));
    }

    public static synchronized ResourceLocation idOf(Object value) {
        return IDS.get(value);
    }
}
