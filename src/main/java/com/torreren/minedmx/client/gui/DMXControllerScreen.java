/*
 * A client screen for editing a DMX controller block's set name at a fixed position. A text box is
 * prefilled with the current name. The button sends the trimmed name to the server in a
 * SetNamePayload and writes it into the client's own copy of the block entity. It then calls the
 * layout broadcaster and closes the screen. The game keeps running while the screen is open.
 */
package com.torreren.minedmx.client.gui;

import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.network.SetNamePayload;
import com.torreren.minedmx.network.UDPLayoutBroadcaster;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class DMXControllerScreen extends Screen {
    private final BlockPos pos;
    private final String currentName;
    private EditBox nameBox;

    public DMXControllerScreen(BlockPos pos, String currentName) {
        super(Component.literal("DMX Controller Settings"));
        this.pos = pos;
        this.currentName = currentName;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // The box is 200 wide and centred, so it spans centerX-100 to centerX+100, with its top 20
        // above the centre; the button below uses the same span.
        this.nameBox = new EditBox(this.font, centerX - 100, centerY - 20, 200, 20, Component.literal("Set Name"));
        this.nameBox.setMaxLength(50);
        this.nameBox.setValue(currentName);
        this.addRenderableWidget(nameBox);

        this.addRenderableWidget(Button.builder(Component.literal("Save & Close"), b -> {
            // Surrounding spaces are stripped, so "  Theater " is sent as "Theater"; an all-blank
            // entry is sent as an empty string.
            String newName = nameBox.getValue().trim();
            PacketDistributor.sendToServer(new SetNamePayload(pos, newName));
            // The local block entity is updated and broadcast only when a level is loaded and the
            // block entity at pos is a controller; otherwise only the server packet goes out.
            if (this.minecraft != null && this.minecraft.level != null) {
                if (this.minecraft.level.getBlockEntity(pos) instanceof DMXControllerBlockEntity controller) {
                    controller.setSetName(newName);
                    UDPLayoutBroadcaster.broadcastLayout(controller);
                }
            }
            // Passing null closes this screen.
            this.minecraft.setScreen(null);
        }).bounds(centerX - 100, centerY + 10, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, "DMX Controller Set Name", this.width / 2, this.height / 2 - 40, 0xFFFFFF);
        graphics.drawCenteredString(this.font, "Enter the exact Set Name from LuminaSpot (e.g. Theater)", this.width / 2, this.height / 2 + 40, 0xAAAAAA);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
