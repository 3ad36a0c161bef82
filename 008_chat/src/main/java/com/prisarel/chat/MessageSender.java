package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface MessageSender {

    static MessageSender getInstance() {
        return PlayerActionHolder.getHandler();
    }

    /**
     * json is the message payload for the player's action bar.
     */
    void send(Player player, String json);

    /**
     * Sends an empty payload, used to clear the action bar.
     */
    default void sendBlank(Player player) {
        send(player, "");
    }
}
