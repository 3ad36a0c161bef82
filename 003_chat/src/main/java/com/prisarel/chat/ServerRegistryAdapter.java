/*
 * Keeps ProxyPlayer.playerCache in step with Velocity logins and disconnects, keyed by the Player
 * object.
 */
package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

public class ServerRegistryAdapter implements VelocityListener {

    private final ProxyServer proxy;

    public ServerRegistryAdapter(ProxyServer proxy) {
        this.proxy = proxy;
    }

    /**
     * FIRST order puts the entry in place before listeners at later orders handle the same login.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onLogin(LoginEvent event) {
        Player player = event.getPlayer();
        ProxyPlayer.playerCache.put(player, ProxyPlayer.create(proxy, player));
    }

    /**
     * LAST order removes the entry only after listeners at earlier orders have run, so those
     * listeners can still read it.
     */
    @Subscribe(order = PostOrder.LAST)
    public void onDisconnect(DisconnectEvent event) {
        ProxyPlayer.playerCache.remove(event.getPlayer());
    }
}
