/*
 * Extends TagReplacerBase with a list of tags and a per-player tag replacement.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface TagReplacer5 extends TagReplacerBase {

    String[] getTags();

    String replaceTag(Player owner, String tagChar);

}
