/*
 * Declares tag strings and a method rewriting text for a given player.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface TagReplacer7 extends LegacyNameable {

    String[] getTags();

    String replaceTag(Player player, String text);

}
