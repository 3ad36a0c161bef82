// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.net.InetSocketAddress;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;

/** The running Velocity proxy; as an Audience it reaches every player. */
public interface ProxyServer extends Audience {
    Optional<Player> getPlayer(String username);

    Optional<Player> getPlayer(UUID uuid);

    Collection<Player> getAllPlayers();

    int getPlayerCount();

    ConsoleCommandSource getConsoleCommandSource();

    PluginManager getPluginManager();

    EventManager getEventManager();

    CommandManager getCommandManager();

    ProxyVersion getVersion();

    void shutdown();

    Collection<RegisteredServer> getAllServers();

    InetSocketAddress getBoundAddress();

    ChannelRegistrar getChannelRegistrar();

    Scheduler getScheduler();
}
