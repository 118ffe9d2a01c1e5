// Stand-in for Minecraft's ChunkTrackingView: the chunks a player's client holds; only what this mod calls.
package net.minecraft.server.level;

public interface ChunkTrackingView {
    boolean contains(int chunkX, int chunkZ);
}
