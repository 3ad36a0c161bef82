/*
 * Keeps ProxiedPlayerSender.instances in step with the players connected to the BungeeCord proxy:
 * an entry is added on post-login and removed on disconnect.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

@RequiredArgsConstructor
public class PlayerSessionListener implements PluginListenerRegistrar {

    private final ProxyServer proxy;

    /**
     * BungeeCord calls handlers from lowest to highest priority, so the entry is removed only
     * after every other disconnect handler has run.
     */
    @EventHandler(priority = Byte.MAX_VALUE)
    public void onDisconnect(PlayerDisconnectEvent event) {
        ProxiedPlayerSender.instances.remove(event.getPlayer());
    }

    /**
     * The lowest priority registers the sender before other post-login handlers run, so they can
     * already find it.
     */
    @EventHandler(priority = Byte.MIN_VALUE)
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        ProxiedPlayerSender.instances.put(player, ProxiedPlayerSender.of(proxy, player));
    }
}
