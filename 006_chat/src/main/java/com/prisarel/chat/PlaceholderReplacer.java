/*
 * Declares a MessageHandler that replaces placeholders in a string for one Bukkit player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer extends MessageHandler {

    String replacePlaceholders(Player player, String string);
}
