/*
 * Keeps the session map in PlayerFactory in step with Velocity logins and disconnects, keyed by
 * the Velocity Player.
 */
package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class VelocitySessionListener implements ListenerRegistrar {

    private final ChatPluginBase settings;
    private final ProxyServer proxy;

    /**
     * PostOrder.LAST lets the other disconnect subscribers run before the session is removed.
     */
    @Subscribe(order = PostOrder.LAST)
    public void onDisconnect(final DisconnectEvent event) {
        PlayerFactory.sessions.remove(event.getPlayer());
    }

    /**
     * PostOrder.FIRST creates the session before the other login subscribers run, so they can look
     * it up.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onLogin(final LoginEvent event) {
        final Player player = event.getPlayer();
        PlayerFactory.sessions.put(player, PlayerFactory.createSession(settings, proxy, player));
    }
}
