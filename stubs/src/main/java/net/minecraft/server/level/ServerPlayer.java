// Stand-in for Minecraft's ServerPlayer: the player on the server side.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** The chunks this player's client holds: those within the view distance (12, the game's default) of the player's chunk. */
    public ChunkTrackingView getChunkTrackingView() {
        int chunkX = blockPosition().getX() >> 4, chunkZ = blockPosition().getZ() >> 4;
        return (x, z) -> Math.max(Math.abs(x - chunkX), Math.abs(z - chunkZ)) <= 12;
    }
}
