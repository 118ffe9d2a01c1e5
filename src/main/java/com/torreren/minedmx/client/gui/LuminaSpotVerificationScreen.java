/*
 * A start-up gate that checks whether a required external simulator executable exists on disk, and
 * warns the player when it does not. The check probes six fixed candidate paths built from
 * environment variables and the user's home directory. The screen offers three buttons: one opens
 * a download page in the system browser, Refresh repeats the check and returns to the previous
 * screen only on success, and Continue Anyway returns unconditionally. Both ways back set the
 * static hasVerified flag, which is shared by every instance and is never reset here.
 */
package com.torreren.minedmx.client.gui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LuminaSpotVerificationScreen extends Screen {
    private final Screen previousScreen;
    /**
     * Public, static and mutable; both exit buttons set it to true.
     */
    public static boolean hasVerified = false;

    public LuminaSpotVerificationScreen(Screen previousScreen) {
        super(Component.literal("LuminaSpot Required"));
        this.previousScreen = previousScreen;
    }

    /**
     * Returns true as soon as one candidate path is an existing regular file; a directory with the
     * executable's name does not count.
     */
    public static boolean isLuminaSpotInstalled() {
        String localAppData = System.getenv("LOCALAPPDATA");
        String programFiles = System.getenv("ProgramFiles");
        String programFilesX86 = System.getenv("ProgramFiles(x86)");
        String userProfile = System.getProperty("user.home");

        // If LOCALAPPDATA or user.home is missing, the empty-string root makes the path relative
        // to the working directory, e.g. Programs/luminaspot/LuminaSpot.exe; the Program Files
        // entries fall back to the default install folders instead.
        Path[] pathsToCheck = {
            Paths.get(localAppData != null ? localAppData : "", "Programs", "luminaspot", "LuminaSpot.exe"),
            Paths.get(localAppData != null ? localAppData : "", "Programs", "lumina-spot", "LuminaSpot.exe"),
            Paths.get(programFiles != null ? programFiles : "C:\\Program Files", "LuminaSpot", "LuminaSpot.exe"),
            Paths.get(programFilesX86 != null ? programFilesX86 : "C:\\Program Files (x86)", "LuminaSpot", "LuminaSpot.exe"),
            Paths.get(userProfile != null ? userProfile : "", "Downloads", "LuminaSpot 2.0.0.exe"),
            Paths.get(userProfile != null ? userProfile : "", "Downloads", "LuminaSpot.exe")
        };

        for (Path path : pathsToCheck) {
            if (Files.exists(path) && Files.isRegularFile(path)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        Component warningText = Component.literal("It looks like you don't have LuminaSpot installed!\n\n" +
                "MineDMX requires the LuminaSpot simulator app to function properly.\n" +
                "Please download and install LuminaSpot before playing. (Note: LuminaSpot is currently Windows-only).\n" +
                "Make sure the LuminaSpot app is running on the same PC as your Minecraft Client.");

        // The text wraps at the screen width minus 100, leaving at least a 50-pixel margin on each
        // side.
        MultiLineTextWidget textWidget = new MultiLineTextWidget(warningText, this.font).setMaxWidth(this.width - 100).setCentered(true);
        // The widget is centred horizontally using its computed width, and its top sits 60 above
        // the centre.
        textWidget.setPosition(centerX - textWidget.getWidth() / 2, centerY - 60);
        this.addRenderableWidget(textWidget);

        // Download sits from centerX-155 to centerX-5 and Refresh from centerX+5 to centerX+155,
        // leaving a 10-pixel gap between them.
        this.addRenderableWidget(Button.builder(Component.literal("Download LuminaSpot"), button -> {
            Util.getPlatform().openUri("https://drive.google.com/file/d/FILE_ID/view?usp=sharing");
        }).bounds(centerX - 155, centerY + 20, 150, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Refresh"), button -> {
            // If the executable is still not found, nothing happens and the screen stays open.
            if (isLuminaSpotInstalled()) {
                hasVerified = true;
                this.minecraft.setScreen(previousScreen);
            }
        }).bounds(centerX + 5, centerY + 20, 150, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Continue Anyway"), button -> {
            // The flag is set without re-checking the disk.
            hasVerified = true;
            this.minecraft.setScreen(previousScreen);
        }).bounds(centerX - 100, centerY + 50, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The title is drawn after super.render, so it appears over the background and widgets, in
        // red, 100 above the centre.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 100, 0xFF5555);
    }
}
