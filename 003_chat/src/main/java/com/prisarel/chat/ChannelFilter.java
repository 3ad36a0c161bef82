/*
 * Reports whether a player, or a player name, is authenticated, by passing the name to the nLogin
 * API.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class ChannelFilter {

    public boolean isPlayerAuthenticated(Player player) {
        return isNameAuthenticated(player.getName());
    }

    public boolean isNameAuthenticated(String name) {
        return nLoginAPI.getApi().isAuthenticated(name);
    }

}
