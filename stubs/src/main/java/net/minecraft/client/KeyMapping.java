// Stand-in for Minecraft's KeyMapping (with NeoForge's conflict-context constructor): only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        // Minecraft's constructor also enters the mapping into its static tables of mappings and
        // categories; this stub only stores the fields.
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + category + ": " + modifier + "+" + type + " " + keyCode + ", " + context + ")";
    }
}
