// Stand-in for NeoForge's KeyConflictContext: only what this mod calls.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}
