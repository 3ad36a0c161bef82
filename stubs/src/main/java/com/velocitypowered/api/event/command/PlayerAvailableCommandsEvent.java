// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.command;

import com.mojang.brigadier.tree.RootCommandNode;
import com.velocitypowered.api.proxy.Player;

/** The proxy is about to send a player the commands it may use; listeners may prune the tree. */
public final class PlayerAvailableCommandsEvent {
    private final Player player;
    private final RootCommandNode<?> rootNode;

    public PlayerAvailableCommandsEvent(Player player, RootCommandNode<?> rootNode) {
        this.player = player;
        this.rootNode = rootNode;
    }

    public RootCommandNode<?> getRootNode() {
        return rootNode;
    }
}
