// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * The host's ProxyServer: players from standard input, the plug-ins it loaded, and one plain
 * backend behind it that broadcasts chat that passes the proxy ("&lt;name&gt; text") and knows no commands.
 */
final class HostProxy extends HostAudience implements ProxyServer, PluginManager {
    private final Map<String, HostPlayer> players = new LinkedHashMap<>();
    private final Map<String, HostPluginContainer> plugins = new LinkedHashMap<>();
    private final HostEventManager eventManager = new HostEventManager();
    private final HostCommandManager commandManager = new HostCommandManager();
    private final HostConsoleSource console = new HostConsoleSource();
    private final HostBackend backend = new HostBackend(this, "lobby", InetSocketAddress.createUnresolved("127.0.0.1", 25565));
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final HostTaskScheduler scheduler = new HostTaskScheduler();
    volatile boolean stopRequested;

    void addPlugin(HostPluginContainer container) {
        plugins.put(container.getDescription().getId(), container);
    }

    HostEventManager hostEventManager() {
        return eventManager;
    }

    // ---- what standard input does

    HostPlayer join(String name) {
        HostPlayer player;
        synchronized (players) {
            if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
                return null;
            }
            player = new HostPlayer(this, name);
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        LoginEvent event = eventManager.fire(new LoginEvent(player)).join();
        if (!event.getResult().isAllowed()) {
            synchronized (players) {
                players.remove(name.toLowerCase(Locale.ROOT));
            }
            player.print(event.getResult().getReasonComponent().map(c -> LegacyComponentSerializer.legacySection().serialize(c)).orElse("You were denied login"));
            player.active = false;
            eventManager.fire(new DisconnectEvent(player, DisconnectEvent.LoginStatus.CANCELLED_BY_PROXY)).join();
        }
        return player;
    }

    void quit(HostPlayer player) {
        synchronized (players) {
            if (players.remove(player.getUsername().toLowerCase(Locale.ROOT)) == null) {
                return;
            }
        }
        player.active = false;
        eventManager.fire(new DisconnectEvent(player, DisconnectEvent.LoginStatus.SUCCESSFUL_LOGIN)).join();
    }

    HostPlayer online(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A chat line: PlayerChatEvent, then on to the backend. */
    void chat(HostPlayer player, String message) {
        PlayerChatEvent event = eventManager.fire(new PlayerChatEvent(player, message)).join();
        if (!event.getResult().isAllowed()) {
            return;
        }
        backend(player, event.getResult().getMessage().orElse(message));
    }

    /** A command line (without '/'): a proxy command if one has the alias, else the backend's. */
    void command(HostPlayer player, String commandLine) {
        if (!commandManager.executeAsync(player, commandLine).join()) {
            backend(player, "/" + commandLine);
        }
    }

    void consoleCommand(String commandLine) {
        if (!commandManager.executeAsync(console, commandLine).join()) {
            console.print("Unknown command.");
        }
    }

    /** What the one backend server does with a line: broadcast chat, know no commands. */
    void backend(HostPlayer player, String line) {
        if (line.startsWith("/")) {
            player.print("Unknown command. Type \"/help\" for help.");
            return;
        }
        for (Player p : getAllPlayers()) {
            p.sendMessage(Component.text("<" + player.getUsername() + "> " + line));
        }
    }

    // ---- Audience: a message to the proxy reaches every player

    @Override
    void print(String text) {
        for (HostPlayer p : new ArrayList<>(players.values())) {
            p.print(text);
        }
        console.print(text);
    }

    // ---- ProxyServer

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(online(username));
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        for (Player p : getAllPlayers()) {
            if (p.getUniqueId().equals(uuid)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    @Override
    public Collection<Player> getAllPlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public int getPlayerCount() {
        return getAllPlayers().size();
    }

    @Override
    public ConsoleCommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public CommandManager getCommandManager() {
        return commandManager;
    }

    @Override
    public ProxyVersion getVersion() {
        return new ProxyVersion("Velocity", "Velocity Contributors", "stub-host");
    }

    @Override
    public void shutdown() {
        stopRequested = true;
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        return Collections.singletonList(backend);
    }

    @Override
    public InetSocketAddress getBoundAddress() {
        return new InetSocketAddress("0.0.0.0", 25577);
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return new ChannelRegistrar() {
            @Override
            public void register(ChannelIdentifier... identifiers) {
                for (ChannelIdentifier id : identifiers) {
                    channels.add(id.getId());
                }
            }

            @Override
            public void unregister(ChannelIdentifier... identifiers) {
                for (ChannelIdentifier id : identifiers) {
                    channels.remove(id.getId());
                }
            }
        };
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    HostBackend backend() {
        return backend;
    }

    HostTaskScheduler hostScheduler() {
        return scheduler;
    }

    // ---- PluginManager

    @Override
    public Optional<PluginContainer> fromInstance(Object instance) {
        if (instance instanceof PluginContainer) {
            return Optional.of((PluginContainer) instance);
        }
        for (HostPluginContainer c : plugins.values()) {
            if (c.instance == instance) {
                return Optional.of(c);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<PluginContainer> getPlugin(String id) {
        return Optional.ofNullable(plugins.get(id));
    }

    @Override
    public Collection<PluginContainer> getPlugins() {
        List<PluginContainer> out = new ArrayList<>(plugins.values());
        return Collections.unmodifiableList(out);
    }

    @Override
    public boolean isLoaded(String id) {
        return plugins.containsKey(id);
    }

    @Override
    public void addToClasspath(Object plugin, Path path) {
        throw new UnsupportedOperationException("the host does not add jars to a plug-in's class path");
    }
}
