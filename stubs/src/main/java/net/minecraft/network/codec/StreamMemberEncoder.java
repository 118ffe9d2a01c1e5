// Stand-in for Minecraft's StreamMemberEncoder: writes a value to a buffer (value first).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<B, V> {
    void encode(V value, B buffer);
}
