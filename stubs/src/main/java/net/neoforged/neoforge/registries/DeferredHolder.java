// Stand-in for NeoForge's DeferredHolder: a registry entry resolved once its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import standin.Ids;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registry;
    private final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        this.registry = registry;
        this.key = ResourceKey.create(registry, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // The value is looked up in Ids on first use and then kept, whereas NeoForge's holder
        // binds to the game registry's own entry.
        if (value == null) value = Ids.get(registry, key.location());
        if (value == null) throw new NullPointerException("Registry Object not present: " + key.location());
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
