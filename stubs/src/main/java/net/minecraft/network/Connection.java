// Stand-in for Minecraft's Connection: a parameter type only (BlockEntity.onDataPacket).
package net.minecraft.network;

public class Connection {
}
