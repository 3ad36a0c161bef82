/*
 * Contract for turning a player's raw message into text with placeholders filled.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer extends MessageListener {

  String replacePlaceholders(Player player, String rawMessage);

}
