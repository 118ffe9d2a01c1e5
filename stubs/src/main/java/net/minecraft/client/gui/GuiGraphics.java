// Stand-in for Minecraft's GuiGraphics: only what this mod calls. Nothing is drawn; the text is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    public void drawCenteredString(Font font, String line, int x, int y, int color) {
        text.add(line);
    }

    public void drawCenteredString(Font font, Component line, int x, int y, int color) {
        drawCenteredString(font, line.getString(), x, y, color);
    }

    /** The strings drawn on this frame, in order. */
    public List<String> text() {
        return text;
    }
}
