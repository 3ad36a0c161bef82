/*
 * Chat module that returns the input string with placeholders resolved for the given player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer8 extends ChatModule {

    String replacePlaceholders(Player player, String inputValue);
}
