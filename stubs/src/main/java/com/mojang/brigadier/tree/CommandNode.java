// Stand-in for Mojang's Brigadier (com.mojang.brigadier), the command tree the Velocity API hands
// out: only the members this project calls.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A node of a command tree: a name and its child nodes. Removing from getChildren() prunes the tree. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public abstract String getName();

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }
}
