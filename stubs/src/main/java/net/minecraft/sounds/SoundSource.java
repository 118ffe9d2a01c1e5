// Stand-in for Minecraft's SoundSource: only the categories this mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER, BLOCKS, PLAYERS
}
