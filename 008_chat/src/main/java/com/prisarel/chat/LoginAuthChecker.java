/*
 * Reports whether a player is authenticated by passing only the player's name to the nLoginAPI
 * check.
 */
package com.prisarel.chat;

import com.prisarel.login.api.nLoginAPI;

import org.bukkit.entity.Player;

public class LoginAuthChecker {
  public boolean isPlayerAuthenticated(Player player) {
    return isAuthenticated2(player.getName());
  }
  public boolean isAuthenticated2(String name) {
    return nLoginAPI.getApi().isAuthenticated(name);
  }
}
