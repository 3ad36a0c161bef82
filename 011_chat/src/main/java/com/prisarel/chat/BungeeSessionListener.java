/*
 * Keeps the session map in ConnectionHolder in step with BungeeCord player logins and disconnects,
 * keyed by the ProxiedPlayer.
 */
package com.prisarel.chat;

import lombok.AllArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

@AllArgsConstructor
public class BungeeSessionListener implements BungeeListener {

    private final PluginHost settings;
    private final ProxyServer proxy;

    /**
     * Priority 127, the highest byte value, makes this run after the other disconnect handlers, so
     * they can still find the session.
     */
    @EventHandler(priority = 127)
    public void onDisconnect(final PlayerDisconnectEvent event) {
        ConnectionHolder.sessions.remove(event.getPlayer());
    }

    /**
     * Priority -128 makes this run first, so later PostLogin handlers already find the session.
     */
    @EventHandler(priority = -128)
    public void onPostLogin(final PostLoginEvent event) {
        final ProxiedPlayer player = event.getPlayer();
        ConnectionHolder.sessions.put(player, ConnectionHolder.createSession(settings, proxy, player));
    }
}
