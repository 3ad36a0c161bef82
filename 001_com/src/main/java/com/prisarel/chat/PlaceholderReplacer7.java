/*
 * A chat module that returns text with placeholders filled in for a player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer7 extends ChatModule {
   String replacePlaceholders(Player player, String text);
}
