/*
 * A ChatModule that replaces placeholders in a string for a given Player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer3 extends ChatModule {

    String replacePlaceholders(Player player, String placeholders);

}
