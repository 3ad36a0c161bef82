package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener3 implements ListenerHandle {

  private final Server server;

  public PlayerListener3(Server server) {
    this.server = server;
  }

  /**
   * MONITOR runs last, so other quit handlers can still find the player's entry before it is
   * removed.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlayerQuit(PlayerQuitEvent event) {
    BukkitPlayer.instances.remove(event.getPlayer());
  }

  /**
   * LOWEST runs first, so later login handlers see the entry already created.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void onPlayerLogin(PlayerLoginEvent event) {
    Player player = event.getPlayer();
    BukkitPlayer.instances.put(player, BukkitPlayer.create(server, player));
  }

  /**
   * MONITOR runs last and sees the final result; a refused login fires no quit, so the entry goes now.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlayerLoginResult(PlayerLoginEvent event) {
    if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
      BukkitPlayer.instances.remove(event.getPlayer());
    }
  }
}
