/*
 * Contract for turning a player and their raw message into formatted text.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlayerMessageFormatter extends HasName {

    String formatMessage(final Player player, final String message);

}
