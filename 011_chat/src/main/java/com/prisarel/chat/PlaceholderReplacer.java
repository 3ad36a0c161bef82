/*
 * Chat listener that substitutes player-specific placeholders into a text string.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer extends ChatEventListener {

    String replacePlaceholders(Player player, String text);
}
