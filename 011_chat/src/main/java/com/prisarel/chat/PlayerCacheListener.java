/*
 * Keeps PlayerDataManager.cache in step with who is online. A join event builds an entry from the
 * plugin bootstrap, the server and the player. A quit event removes that player's entry.
 */
package com.prisarel.chat;

import lombok.AllArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@AllArgsConstructor
public class PlayerCacheListener implements ListenerRegistrar2 {

    private final BukkitPluginBootstrap config;
    private final Server server;

    /**
     * LOWEST priority runs this before join handlers at higher priorities, so by the time they run
     * the player's cache entry is already present.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerDataManager.cache.put(player, PlayerDataManager.create(config, server, player));
    }

    /**
     * MONITOR priority runs after the other quit handlers, so they can still read the entry before
     * it is dropped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        PlayerDataManager.cache.remove(event.getPlayer());
    }

}
