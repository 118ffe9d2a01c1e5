/*
 * Opens the DMX controller screen on the client for a given block position and set name.
 */
package com.torreren.minedmx.client;

import com.torreren.minedmx.client.gui.DMXControllerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public class ClientHooks {
    public static void openControllerScreen(BlockPos pos, String setName) {
        Minecraft.getInstance().setScreen(new DMXControllerScreen(pos, setName));
    }
}
