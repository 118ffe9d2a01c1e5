// Stand-in for Minecraft's Util: only what this mod calls.
package net.minecraft;

import java.util.Locale;

import standin.Trace;

public class Util {
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** The stand-in has no browser to start: the request is shown instead. */
        public void openUri(String uri) {
            Trace.print("[client] open uri " + uri);
        }
    }
}
