// Stand-in for Minecraft's Options: only what this mod calls.
package net.minecraft.client;

import standin.Trace;

public class Options {
    public boolean pauseOnLostFocus = true;
    public int saveCount;

    public void save() {
        saveCount++;
        Trace.print("[client] options saved (pauseOnLostFocus=" + pauseOnLostFocus + ")");
    }
}
