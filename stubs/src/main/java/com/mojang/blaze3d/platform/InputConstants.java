// Stand-in for Mojang's InputConstants: only what this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** A key-press action (GLFW's press code). */
    public static final int PRESS = 1;

    public enum Type {
        KEYSYM
    }
}
