// Stand-in for Mojang's Brigadier (com.mojang.brigadier), the command tree the Velocity API hands
// out: only the members this project calls.
package com.mojang.brigadier.tree;

/** The nameless root of a command tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    @Override
    public String getName() {
        return "";
    }
}
