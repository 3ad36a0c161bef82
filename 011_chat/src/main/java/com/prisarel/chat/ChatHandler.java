/*
 * Declares chat operations on a Player; getInstance hands back the instance from
 * ChatHandlerImpl.getInstance().
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatHandler {

    void sendMessage(Player player, String message, String command, int mode, int alive, int format);

    void handlePlayer(Player player);

    static ChatHandler getInstance() {
        return ChatHandlerImpl.getInstance();
    }
}
