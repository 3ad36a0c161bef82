/*
 * Sends a text message to a Bukkit player; getInstance hands out the implementation from
 * MessageSenderFactory.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface MessageSender {

    void send(Player player, String msg);

    default void sendEmpty(Player player) {
        send(player, "");
    }

    static MessageSender getInstance() {
        return MessageSenderFactory.create();
    }
}
