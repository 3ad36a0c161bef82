// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.List;

/** A player's tab completion on the proxy; listeners may remove suggestions from the list. */
public final class TabCompleteEvent {
    private final Player player;
    private final String partialMessage;
    private final List<String> suggestions;

    public TabCompleteEvent(Player player, String partialMessage, List<String> suggestions) {
        this.player = player;
        this.partialMessage = partialMessage;
        this.suggestions = new ArrayList<>(suggestions);
    }

    /** The suggestions that will be sent; changes to this list are what the player sees. */
    public List<String> getSuggestions() {
        return suggestions;
    }
}
