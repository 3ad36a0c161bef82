/*
 * Adapts a BungeeCord ProxyServer to the ServerApi interface, mostly by handing calls to the
 * wrapped proxy. Player lookups and the connected-player list are converted through
 * BungeePlayer.getOrCreate, console messaging goes to the LegacyConsoleSender singleton, and
 * command registration wraps the given command in a new LegacyChatCommand.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;

public class BungeeProxyAdapter implements ServerApi {

    final ProxyServer proxy;

    @Override
    public ChatPlayerWrapper register(LegacyChatCommand2<?> chatCommand) {
        return new LegacyChatCommand(chatCommand);
    }

    public BungeeProxyAdapter(ProxyServer proxy) {
        this.proxy = proxy;
    }

    @Override
    public <T> T original() {
        return (T) proxy;
    }

    @Override
    public Collection<LegacyChatPlayer> getConnectedPlayers() {
        // Builds a fresh list on each call, passing each proxied player through
        // BungeePlayer.getOrCreate.
        return proxy.getPlayers().stream().map(BungeePlayer::getOrCreate).collect(Collectors.toList());
    }

    @Override
    public ChatMessageSink getPluginManager() {
        return LegacyConsoleSender.getInstance();

    }

    @Override
    public LegacyChatPlayer getPlayer(String name) {
        return BungeePlayer.getOrCreate(proxy.getPlayer(name));
    }

    @Override
    public Logger getLogger() {
        return proxy.getLogger();
    }

    @Override
    public LegacyChatPlayer getUser(Object object) {
        return BungeePlayer.getOrCreate(object);
    }

    @Override
    public void reload() {
        proxy.stop();
    }
}
