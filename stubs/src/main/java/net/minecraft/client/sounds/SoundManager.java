// Stand-in for Minecraft's SoundManager: only what this mod calls. Nothing is heard; each sound is printed.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import standin.Trace;

public class SoundManager {
    public void play(SoundInstance sound) {
        Trace.print("[client] sound " + sound.getLocation() + " vol " + sound.getVolume() + " pitch " + sound.getPitch());
    }
}
