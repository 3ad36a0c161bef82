/*
 * Keeps the session map in SessionRegistry in step with player connections. After login it builds
 * a session from the plugin context, the proxy and the player and stores it keyed by that player.
 * On disconnect it drops that entry.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.event.EventHandler;

@RequiredArgsConstructor(access = AccessLevel.PUBLIC)
public class PlayerSessionListener3 implements PluginListener {

	private final PluginContext manager;
	private final ProxyServer proxy;

	/**
	 * 127 is the highest value a byte priority holds, so this removal runs after lower-priority
	 * disconnect handlers, which can still find the session.
	 */
	@EventHandler(priority = 127)
	public void onPlayerDisconnect(PlayerDisconnectEvent event) {
        SessionRegistry.sessions.remove(event.getPlayer());
	}

	/**
	 * -128 is the lowest byte priority, so the session is stored before higher-priority post-login
	 * handlers run.
	 */
	@EventHandler(priority = -128)
	public void onPostLogin(PostLoginEvent event) {
		ProxiedPlayer player = event.getPlayer();
        SessionRegistry.sessions.put(player, SessionRegistry.createSession(this.manager, this.proxy, player));
	}
}
