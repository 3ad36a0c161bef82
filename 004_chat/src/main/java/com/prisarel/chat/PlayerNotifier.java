/*
 * Sends chat notices and timed titles to a player; getInstance returns the MessengerProvider
 * instance.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlayerNotifier {

    void sendChatNotice(Player player);

    void sendTitle(Player player, String header, String footer, int fadeIn, int duration, int fadeOut);

    static PlayerNotifier getInstance() {
        return MessengerProvider.getInstance();
    }
}
