// Stand-in for brigadier's ArgumentCommandNode: parses a word with its argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    /**
     * Takes one word; brigadier reads a StringReader and stores a ParsedArgument.
     */
    @Override
    public Object parse(String word) throws CommandSyntaxException {
        return type.parse(word);
    }
}
