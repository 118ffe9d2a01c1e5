/*
 * Registers a release-mouse key mapping and frees the mouse cursor during play. handleKeyInput
 * checks the GLFW key code and modifier bits itself, so it reacts to Ctrl+Alt+= whatever modifier
 * the registered mapping carries.
 */
package com.torreren.minedmx.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

public final class ClientKeyMappings {
    private static final String CATEGORY = "key.categories.minedmx";

    private static final KeyMapping RELEASE_MOUSE = new KeyMapping("key.minedmx.release_mouse", KeyConflictContext.IN_GAME, KeyModifier.ALT, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_EQUAL, CATEGORY);

    private ClientKeyMappings() {}

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(RELEASE_MOUSE);
    }

    public static void handleKeyInput(InputEvent.Key event) {
        // Only the first press counts; key repeats and releases are ignored.
        if (event.getAction() != InputConstants.PRESS || event.getKey() != GLFW.GLFW_KEY_EQUAL) {
            return;
        }
        int mods = event.getModifiers();
        boolean control = (mods & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean alt = (mods & GLFW.GLFW_MOD_ALT) != 0;
        // Both Control and Alt must be held; other modifiers held with them do not block the
        // release.
        if (!control || !alt) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // The mouse is released only when no screen is open and the cursor is grabbed, which is
        // the in-world view.
        if (mc.screen == null && mc.mouseHandler.isMouseGrabbed()) {
            mc.mouseHandler.releaseMouse();
        }
    }
}
