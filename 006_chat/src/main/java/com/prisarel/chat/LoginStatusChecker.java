/*
 * Answers whether a player, or a player name, is logged in, by asking the nLogin API's shared
 * instance for that name.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class LoginStatusChecker {

    public boolean isPlayerAuthenticated(Player player) {
        return isNameAuthenticated(player.getName());
    }

    public boolean isNameAuthenticated(String name) {
        return nLoginAPI.getApi().isAuthenticated(name);
    }
}
