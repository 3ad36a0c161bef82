/*
 * Keeps VelocityPlayer.playerCache in step with players on the proxy. Each player is wrapped on
 * login and dropped on disconnect.
 */
package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PlayerSessionListener2 implements CommandFilterListener2 {

    private final ProxyServer proxy;

    @Subscribe(order = PostOrder.LAST)
    public void onDisconnect(DisconnectEvent event) {
        // LAST order lets other disconnect handlers still find the cached wrapper before it is
        // removed.
        VelocityPlayer.playerCache.remove(event.getPlayer());
    }

    @Subscribe(order = PostOrder.FIRST)
    public void onLogin(LoginEvent event) {
        Player player = event.getPlayer();
        // FIRST order stores the wrapper before any later login handler looks it up.
        VelocityPlayer.playerCache.put(player, VelocityPlayer.wrap(proxy, player));
    }
}
