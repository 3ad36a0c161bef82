/*
 * Implements PlayerNotifier with empty methods, so chat notices and titles are dropped for every
 * player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

class NoOpPlayerListener implements PlayerNotifier {

    @Override
    public void sendChatNotice(Player player) {}

    @Override
    public void sendTitle(Player player, String string, String string2, int fadeIn, int ticks, int fadeOut) {}
}
