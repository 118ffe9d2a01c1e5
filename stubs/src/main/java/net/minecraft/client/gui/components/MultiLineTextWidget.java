// Stand-in for Minecraft's MultiLineTextWidget: only what this mod calls. Its size is measured with the Font.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private int maxWidth = Integer.MAX_VALUE;
    private boolean centered;

    public MultiLineTextWidget(Component message, Font font) {
        super(0, 0, 0, 0, message);
        this.font = font;
        measure();
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        measure();
        return this;
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    /** Width of the widest line, wrapped at maxWidth; height of all wrapped rows. */
    private void measure() {
        int w = 0, rows = 0;
        for (String line : message.getString().split("\n", -1)) {
            int lw = font.width(line);
            w = Math.max(w, Math.min(lw, maxWidth));
            rows += Math.max(1, (int) Math.ceil(lw / (double) Math.max(1, maxWidth)));
        }
        width = w;
        height = rows * font.lineHeight;
    }
}
