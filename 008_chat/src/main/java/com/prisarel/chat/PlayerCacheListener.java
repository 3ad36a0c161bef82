package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Caches a chat player on login and drops it on quit.
 *
 */
@RequiredArgsConstructor
public class PlayerCacheListener implements PluginRegistrar {

  private final Server server;

  @EventHandler(priority = EventPriority.LOWEST)
  public void onLogin(PlayerLoginEvent event) {
    Player player = event.getPlayer();
    ChatPlayer.playerCache.put(player, ChatPlayer.create(server, player));
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    ChatPlayer.playerCache.remove(event.getPlayer());
  }

}
