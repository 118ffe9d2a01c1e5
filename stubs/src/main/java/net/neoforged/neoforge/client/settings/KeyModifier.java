// Stand-in for NeoForge's KeyModifier: only what this mod calls.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    ALT
}
