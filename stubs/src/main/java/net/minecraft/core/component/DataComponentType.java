// Stand-in for Minecraft's DataComponentType: only what this mod and NeoForge's register call.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import standin.Ids;

/** A kind of item-stack data, named by its registry id. */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The stand-in neither saves nor sends item stacks, so the codecs given here are not kept. */
    class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) {
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>() {
                @Override
                public String toString() {
                    Object id = Ids.idOf(this);
                    return id == null ? "unregistered component" : id.toString();
                }
            };
        }
    }
}
