/*
 * Reports whether a player or username is logged in by asking the nLoginAPI singleton; the Player
 * overload checks by name.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class AuthStatus {

    public boolean isAuthenticated2(String username) {
        return nLoginAPI.getApi().isAuthenticated(username);
    }

    public boolean isPlayerAuthenticated(Player player) {
        return isAuthenticated2(player.getName());
    }

}
