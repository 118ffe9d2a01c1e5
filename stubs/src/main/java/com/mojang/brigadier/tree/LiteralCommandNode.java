// Stand-in for brigadier's LiteralCommandNode: matches its own name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public Object parse(String word) throws CommandSyntaxException {
        if (!word.equals(getName())) throw new CommandSyntaxException("Expected literal " + getName());
        return word;
    }
}
