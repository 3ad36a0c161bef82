// Stand-in for the TownyChat plug-in (com.palmergames.bukkit.TownyChat): only the members this project calls.
package com.palmergames.bukkit.TownyChat;

import com.palmergames.bukkit.TownyChat.listener.TownyChatPlayerListener;

/** The TownyChat plug-in: one instance, with the listener that tracks directed chat. */
public class Chat {
    private static final Chat INSTANCE = new Chat();
    private final TownyChatPlayerListener listener = new TownyChatPlayerListener();

    public static Chat getTownyChat() {
        return INSTANCE;
    }

    public TownyChatPlayerListener getTownyPlayerListener() {
        return listener;
    }
}
