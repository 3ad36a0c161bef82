/*
 * Implements ChatEventListener with both callbacks left empty, so calls through it send nothing to
 * the player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

class PlayerChatListener implements ChatEventListener {
    @Override
    public void sendFormatted(Player player, String message, String detail, int first, int second, int third) {
    }

    @Override
    public void sendNotice(Player player) {
    }
}
