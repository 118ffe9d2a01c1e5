// Stand-in for brigadier's CommandDispatcher: parses a typed line against the node tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Brigadier's register returns the node it just built; this stub returns the node kept
        // under that name, which differs when an earlier same-named command was merged with it.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Walks the words of the line (a leading '/' is dropped) down the tree and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.trim();
        // Brigadier's dispatcher does not drop a leading slash; Minecraft strips it before
        // dispatching.
        if (line.startsWith("/")) line = line.substring(1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : line.isEmpty() ? new String[0] : line.split("\\s+")) {
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : literalsFirst(node)) {
                if (!child.canUse(source)) continue;
                try {
                    Object value = child.parse(word);
                    if (!(child instanceof LiteralCommandNode)) arguments.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (!(child instanceof LiteralCommandNode)) failure = e;
                }
            }
            if (next == null) {
                if (failure != null) throw new CommandSyntaxException(failure.getMessage() + " at '" + word + "' in: " + input);
                throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "' in: " + input);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private List<CommandNode<S>> literalsFirst(CommandNode<S> node) {
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(c -> !(c instanceof LiteralCommandNode)));
        return children;
    }
}
