// Stand-in for Minecraft's MouseHandler: only what this mod calls.
package net.minecraft.client;

public class MouseHandler {
    private boolean grabbed;

    public void grabMouse() {
        grabbed = true;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }

    public void releaseMouse() {
        grabbed = false;
    }
}
