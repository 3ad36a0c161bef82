/*
 * A chat module contract that turns a player and a message into a returned string.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer11 extends ChatModule {
  String replacePlaceholders(Player player, String message);
}
