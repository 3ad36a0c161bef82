/*
 * Contract for a message handler that rewrites placeholders in a player's message.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer extends MessageHandler {
	String replacePlaceholders(Player player, String message);
}
