package com.evvalia.core.platform.bukkit.listeners;

import com.evvalia.plugins.cache.objects.User;

import java.net.InetSocketAddress;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Keeps the user cache up to date: each joining player is cached with the address it joined from. */
public class SessionListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        InetSocketAddress address = player.getAddress();
        User.cache(new User(player.getName(),
                address == null || address.getAddress() == null ? null : address.getAddress().getHostAddress(),
                player.isOp()));
    }
}
