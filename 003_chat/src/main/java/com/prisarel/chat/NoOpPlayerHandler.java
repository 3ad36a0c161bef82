package com.prisarel.chat;

import org.bukkit.entity.Player;

/**
 * Implements ChatBridge with empty bodies, so clearing chat and sending titles to a player have no
 * effect.
 */
class NoOpPlayerHandler
implements ChatBridge {
    @Override
    public void clearChat(Player player) {
    }

    @Override
    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    }
}
