// Stand-in for Minecraft's Font: only what this mod calls. Nothing is drawn; text is measured at a fixed 6 px per character.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
