/*
 * Supplies its tag list and rewrites a message for a given player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface TagReplacer17 extends LegacyNameable {
    String[] getTags();

    String replaceTag(Player player, String message);
}
