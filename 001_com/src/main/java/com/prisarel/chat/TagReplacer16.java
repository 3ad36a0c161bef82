/*
 * Named replacer that returns the text for a tag as a given viewer should see it.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface TagReplacer16 extends LegacyNameable {

    String replaceTag(Player viewer, String tag);

}
