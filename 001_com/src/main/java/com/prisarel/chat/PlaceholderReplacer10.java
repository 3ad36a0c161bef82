/*
 * Declares a call that takes a player and a message and returns the message text after placeholder
 * replacement.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer10 extends LegacyMessageListener {

    String replacePlaceholders(Player player, String message);
}
