package com.prisarel.chat;

import org.bukkit.entity.Player;

/**
 * Supplies the tags a player's text can contain and the text that replaces them.
 */
public interface TagReplacer14 extends LegacyNameable {
    String replaceTag(Player p0, String p1);
    String[] getTags();
}
