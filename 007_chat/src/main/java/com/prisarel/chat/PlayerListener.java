/*
 * Keeps BungeePlayerSender.instances in step with the players on the proxy: a wrapper is built at
 * login and removed at disconnect.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements PluginListenerRegistrar
{
    private final ProxyServer proxy;

    public PlayerListener(ProxyServer proxy) {
        this.proxy = proxy;
    }

    /**
     * Priority 127 runs after the other disconnect handlers, so they can still find the player's
     * wrapper.
     */
    @EventHandler(priority=127)
    public void onPlayerDisconnect(PlayerDisconnectEvent event) {
        BungeePlayerSender.instances.remove(event.getPlayer());
    }

    /**
     * Priority -128 runs before the other login handlers, so the wrapper already exists when they
     * run.
     */
    @EventHandler(priority=-128)
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        BungeePlayerSender.instances.put(player, BungeePlayerSender.wrap(proxy, player));
    }
}
