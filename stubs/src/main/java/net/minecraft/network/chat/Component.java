// Stand-in for Minecraft's Component: only what this mod calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** Translation keys are kept as they are (the stand-in has no language table). */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
