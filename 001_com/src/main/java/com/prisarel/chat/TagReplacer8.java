/*
 * Declares a set of tag names plus a per-player rewrite of a chat message.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface TagReplacer8 extends TagReplacerBase {

    String[] getTagNames();

    String replaceTag(Player player, String message);

}
