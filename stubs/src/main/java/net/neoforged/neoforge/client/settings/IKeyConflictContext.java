// Stand-in for NeoForge's IKeyConflictContext: only what this mod calls (the type of KeyMapping's context).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
