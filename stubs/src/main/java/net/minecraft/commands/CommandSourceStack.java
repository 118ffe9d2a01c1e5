// Stand-in for Minecraft's CommandSourceStack: only what this mod and the host use.
package net.minecraft.commands;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import standin.Trace;

public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerLevel level, @Nullable ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * This stub ignores broadcastToOps and only prints the message; Minecraft sends it to the
     * source and, when asked, can also tell online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Trace.print("[server] " + message.get().getString());
    }
}
