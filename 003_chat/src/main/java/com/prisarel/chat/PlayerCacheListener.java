/*
 * Keeps BukkitChatPlayer.playerCache in step with logins and quits. An entry is added when a login
 * begins and removed again if the login is finally refused, or when the player quits.
 */
package com.prisarel.chat;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerCacheListener implements ListenerBase {

    private final Server server;

    public PlayerCacheListener(Server server) {
        this.server = server;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        BukkitChatPlayer.playerCache.remove(event.getPlayer());
    }

    /**
     * LOWEST priority runs first, so the cached player exists before later login handlers run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        BukkitChatPlayer.playerCache.put(player, BukkitChatPlayer.create(server, player));
    }

    /**
     * MONITOR runs last, after every handler has had its chance to change the login result, so
     * only refused logins lose their entry.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoginResult(PlayerLoginEvent event) {
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            BukkitChatPlayer.playerCache.remove(event.getPlayer());
        }
    }
}
