// Stand-in for brigadier's RootCommandNode: the dispatcher's nameless top node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, s -> true);
    }

    @Override
    public Object parse(String word) throws CommandSyntaxException {
        throw new CommandSyntaxException("The root node takes no word");
    }
}
