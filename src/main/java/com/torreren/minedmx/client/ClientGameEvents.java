/*
 * Client game-bus handlers. Before the title screen opens, it may be swapped for the LuminaSpot
 * verification screen. On each client tick, pause-on-lost-focus is switched off and
 * BeamImpactLightManager advances. Key presses are forwarded to ClientKeyMappings. The
 * title-screen check repeats until hasVerified is set, and this class sets it once LuminaSpot is
 * found installed.
 */
package com.torreren.minedmx.client;

import com.torreren.minedmx.client.gui.LuminaSpotVerificationScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ClientGameEvents {

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {

        // Only the title screen is intercepted, and the screen being opened is handed to the
        // replacement.
        if (!LuminaSpotVerificationScreen.hasVerified && event.getScreen() instanceof TitleScreen) {
            if (!LuminaSpotVerificationScreen.isLuminaSpotInstalled()) {
                event.setNewScreen(new LuminaSpotVerificationScreen(event.getScreen()));
            } else {
                LuminaSpotVerificationScreen.hasVerified = true;
            }
        }
    }

    /**
     * This is set after the first save, so options are written to disk at most once per run, even
     * if the option is turned back on later.
     */
    private static boolean savedNoPauseOnLostFocus = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        keepGameRunningWhenUnfocused();
        BeamImpactLightManager.tick();
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        ClientKeyMappings.handleKeyInput(event);
    }

    private static void keepGameRunningWhenUnfocused() {
        Minecraft mc = Minecraft.getInstance();
        // The method returns at once while the option is already off, so a normal tick costs one
        // field read.
        if (!mc.options.pauseOnLostFocus) {
            return;
        }
        mc.options.pauseOnLostFocus = false;
        if (!savedNoPauseOnLostFocus) {
            mc.options.save();
            savedNoPauseOnLostFocus = true;
        }
    }
}
