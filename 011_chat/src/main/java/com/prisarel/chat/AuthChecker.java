/*
 * Checks whether a Bukkit player is logged in by passing the player's name to the nLogin API.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class AuthChecker {

    public boolean isPlayerAuthenticated(Player player) {
        return isAuthenticated2(player.getName());
    }

    public boolean isAuthenticated2(String name) {
        return nLoginAPI.getApi().isAuthenticated(name);
    }
}
