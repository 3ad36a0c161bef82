/*
 * Keeps PlayerAdapter.adapters in step with online players: an adapter is created and stored on
 * join and removed on quit.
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
public class PlayerListener implements ChatModule {

    private final AbstractBukkitBootstrap plugin;
    private final Server server;

    /**
     * LOWEST runs before other handlers of this event, so they find the adapter already present.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerAdapter.adapters.put(player, PlayerAdapter.createAdapter(plugin, server, player));
    }

    /**
     * MONITOR runs last, so other quit handlers can still use the adapter before it is removed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        PlayerAdapter.adapters.remove(event.getPlayer());
    }

}
