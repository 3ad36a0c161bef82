package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Caches a chat player on login and drops it on quit, or at once when the login is refused.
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
  public void onLoginResult(PlayerLoginEvent event) {
    if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
      ChatPlayer.playerCache.remove(event.getPlayer());
    }
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    ChatPlayer.playerCache.remove(event.getPlayer());
  }

}
