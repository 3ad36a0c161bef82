/*
 * Keeps PlayerLookup.targets in step with proxy logins. A target is created and stored on
 * post-login and dropped on disconnect.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

public class PlayerSessionListener implements BungeeEventListener {

    private final ProxyServer proxy;

    public PlayerSessionListener(ProxyServer proxy) {
        this.proxy = proxy;
    }

    /**
     * -128 is the lowest byte priority, so BungeeCord runs this before other post-login handlers,
     * and they can already find the target.
     */
    @EventHandler(priority = -128)
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        PlayerLookup.targets.put(player, PlayerLookup.createTarget(proxy, player));
    }

    /**
     * 127 runs last, so other disconnect handlers can still look up the target before it is
     * removed.
     */
    @EventHandler(priority = 127)
    public void onPlayerDisconnect(PlayerDisconnectEvent event) {
        PlayerLookup.targets.remove(event.getPlayer());
    }
}
