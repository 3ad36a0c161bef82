package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlayerMessenger {

    default void sendEmpty(Player player) {
        send(player, "");
    }

    void send(Player player, String message);

    static PlayerMessenger getInstance() {
        return PlayerActionHolder.getHandler();
    }

}
