/*
 * Keeps SessionRegistry.sessions in step with Velocity connections: a session is created and
 * stored at login, and removed at disconnect.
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
public class PlayerSessionListener implements VelocityListener {

    private final AbstractChatPlugin storage;
    private final ProxyServer proxy;

    /**
     * PostOrder.FIRST runs this before other login handlers, so their lookups find the session.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onLogin(LoginEvent event) {
        Player player = event.getPlayer();
        SessionRegistry.sessions.put(player, SessionRegistry.createSession(storage, proxy, player));
    }

    /**
     * PostOrder.LAST lets other disconnect handlers still read the session before it is removed.
     */
    @Subscribe(order = PostOrder.LAST)
    public void onDisconnect(DisconnectEvent event) {
        SessionRegistry.sessions.remove(event.getPlayer());
    }
}
