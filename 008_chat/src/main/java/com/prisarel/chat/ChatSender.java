/*
 * Contract for sending JSON chat to a player; the shared implementation comes from
 * ChatSenderProvider.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatSender {
    static ChatSender getInstance() {
        return ChatSenderProvider.getInstance();
    }

    void notifyPlayer(Player p);

    void send(Player p, String json, String clickEvent, int start, int delay, int end);
}
