/*
 * Declares a Named formatter that turns a player and their message into a string.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;

public interface PlayerMessageFormatter extends Named {

    String format(Player player, String message);
}
