package com.prisarel.chat;

import java.util.Collection;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Server;

/**
 * The Bukkit server as the older plug-in form sees it, the server counterpart of
 * {@link BungeeProxyAdapter}: its players wrapped as {@link LegacyPlayerChatSession}s, its console,
 * its logger, and command registration through {@link LegacyChatCommandHandler}.
 */
public class ServerWrapper implements ServerApi {

    final Server server;

    public ServerWrapper(Server server) {
        this.server = server;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T original() {
        return (T) server;
    }

    @Override
    public Collection<LegacyChatPlayer> getConnectedPlayers() {
        return server.getOnlinePlayers().stream().map(LegacyPlayerChatSession::get).collect(Collectors.toList());
    }

    @Override
    public ChatMessageSink getPluginManager() {
        return new LegacyBukkitConsole(server.getConsoleSender());
    }

    @Override
    public Logger getLogger() {
        return server.getLogger();
    }

    @Override
    public LegacyChatPlayer getPlayer(String name) {
        return LegacyPlayerChatSession.get(server.getPlayerExact(name));
    }

    @Override
    public LegacyChatPlayer getUser(Object player) {
        return LegacyPlayerChatSession.get(player);
    }

    @Override
    public ChatPlayerWrapper register(LegacyChatCommand2<?> command) {
        return new LegacyChatCommandHandler(command);
    }

    /** Stops the server, as {@link BungeeProxyAdapter#reload()} stops the proxy. */
    @Override
    public void reload() {
        server.shutdown();
    }
}
