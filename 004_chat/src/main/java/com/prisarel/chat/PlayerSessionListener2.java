package com.prisarel.chat;

import lombok.Generated;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerSessionListener2
implements ListenerRegistrar {
    private final Server server;
    private final AbstractBukkitBootstrap plugin;

    @EventHandler(priority=EventPriority.LOWEST)
    public void onLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        PlayerAdapter.adapters.put(player, PlayerAdapter.createAdapter(this.plugin, this.server, player));
    }

    @EventHandler(priority=EventPriority.MONITOR)
    public void onLoginResult(PlayerLoginEvent event) {
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            PlayerAdapter.adapters.remove(event.getPlayer());
        }
    }

    @EventHandler(priority=EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        PlayerAdapter.adapters.remove(event.getPlayer());
    }

    @Generated
    public PlayerSessionListener2(AbstractBukkitBootstrap plugin, Server server) {
        this.plugin = plugin;
        this.server = server;
    }
}
