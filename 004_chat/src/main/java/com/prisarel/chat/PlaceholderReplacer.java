package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlaceholderReplacer extends ChatActionHandler {

    /**
     * Replaces placeholders in the given text for the given player.
     *
     * @param player the player whose data is used for the placeholders
     * @param text the text containing placeholders
     * @return the text with its placeholders replaced
     */
    String replacePlaceholders(Player player, String text);
}
