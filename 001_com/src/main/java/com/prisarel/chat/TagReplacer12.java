/*
 * Resolves a tag to text for a Bukkit player, and the result may be null.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public interface TagReplacer12 {

    @Nullable
    String replaceTag(Player player, String tag);

}
