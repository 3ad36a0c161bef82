/*
 * LegacyMessageListener that also rewrites placeholders in a string for a given player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer12 extends LegacyMessageListener {
    String replacePlaceholders(Player player, String s);
}
