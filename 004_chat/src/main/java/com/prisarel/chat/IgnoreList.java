/*
 * Asks nLoginAPI whether a player, given as a Player or by name, is authenticated; the Player
 * overload passes the name through.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class IgnoreList {

    public boolean isAuthenticated3(final Player player) {
        return this.isAuthenticated2(player.getName());
    }

    public boolean isAuthenticated2 (final String dst) {
        return nLoginAPI.getApi().isAuthenticated(dst);
    }

}
