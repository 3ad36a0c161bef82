/*
 * A ChatListener whose leave and message callbacks ignore their arguments and return at once.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

final class NoOpChatListener implements ChatListener {

    @Override
    public void onPlayerLeave(Player player) {

    }

    @Override
    public void onChatMessage(Player player, String serverName, String channelName, int senderCount, int receiverCount, int ignoredCount) {

    }
}
