// Stand-in for Minecraft's Minecraft (the client): only what this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import standin.Trace;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in (854x480 at GUI scale 2). */
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(@Nullable Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen, newScreen);
            NeoForge.EVENT_BUS.post(event);
            newScreen = event.getNewScreen();
        }
        screen = newScreen;
        // Minecraft turns a null screen into the title screen when no world is loaded, or the
        // death screen for a dead player; here null always just closes.
        if (newScreen == null) {
            mouseHandler.grabMouse();
            Trace.print("[client] screen closed");
        } else {
            mouseHandler.releaseMouse();
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
            Trace.print("[client] screen: " + newScreen.getTitle().getString());
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
