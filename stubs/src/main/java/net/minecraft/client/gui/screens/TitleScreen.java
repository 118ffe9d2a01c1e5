// Stand-in for Minecraft's TitleScreen: only its "Singleplayer" button, which enters the world.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> minecraft.setScreen(null)).bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
    }
}
