/*
 * Sends text to a Bukkit player, and getInstance obtains an implementation from MessengerFactory.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface MessageSender {

    void send(Player player, String message);

    default void sendBlank(Player player) {
        send(player, "");
    }

    static MessageSender getInstance() {
        return MessengerFactory.create();
    }
}
