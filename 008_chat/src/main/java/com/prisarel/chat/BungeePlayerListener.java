/*
 * Keeps the shared PlayerConnections map in step with the proxy: an entry is created for each
 * player after login and dropped on disconnect.
 */
package com.prisarel.chat;

import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

@RequiredArgsConstructor
public class BungeePlayerListener implements ListenerRegistrar {

    private final ProxyServer proxy;

    /**
     * 127 and -128 are the two ends of the byte priority range, which puts the disconnect removal
     * and the login insert at opposite ends of the handler order.
     */
    @EventHandler(priority = 127)
    public void onPlayerDisconnect(PlayerDisconnectEvent event) {
        PlayerConnections.connections.remove(event.getPlayer());
    }

    @EventHandler(priority = -128)
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        PlayerConnections.connections.put(player, PlayerConnections.createConnection(proxy, player));
    }
}
