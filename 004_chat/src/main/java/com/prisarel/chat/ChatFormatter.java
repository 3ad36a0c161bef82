/*
 * Contract for turning a player's chat text into formatted output, plus the Nameable contract it
 * inherits.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface ChatFormatter extends Nameable {
    String formatMessage(Player player, String s);
}
