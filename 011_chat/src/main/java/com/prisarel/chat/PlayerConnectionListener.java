/*
 * Keeps the shared PlayerDataManager sessions map in step with player connections: a session is
 * created when a player logs in and removed when they quit or their login is refused. Both login
 * handlers see the same event, with the creating one running first and the cleanup one last.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@RequiredArgsConstructor
public class PlayerConnectionListener implements ListenerRegistrar2 {

    private final BukkitPluginBootstrap plugin;
    private final Server server;

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR runs after other quit handlers, so they can still look up the session.
        PlayerDataManager.sessions.remove(event.getPlayer());
    }

    /**
     * LOWEST runs before other login handlers, so the session already exists while they decide on
     * the login.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        PlayerDataManager.sessions.put(player, PlayerDataManager.create(this.plugin, this.server, player));
    }

    /**
     * Drops the session when a later login handler refused the player, since no quit event follows.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoginResult(PlayerLoginEvent event) {
        // Only an ALLOWED result keeps the session.
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            PlayerDataManager.sessions.remove(event.getPlayer());
        }
    }
}
