// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/** The host's ProxyServer: players from standard input, one backend ("lobby"), the real PluginManager. */
final class HostProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder;
    private final Map<String, HostPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final HostScheduler scheduler = new HostScheduler();
    private final CommandSender console = new HostConsoleSender();
    private final HostServerInfo lobby;
    private final ProxyConfig config = new HostConfig(this);
    private final PluginManager pluginManager;
    private ConfigurationAdapter configurationAdapter;
    private ReconnectHandler reconnectHandler;
    volatile boolean stopRequested;
    /** The last warning or severe log record that carried an exception (how the PluginManager reports a failed load or enable). */
    volatile LogRecord lastSevere;

    HostProxy(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() >= Level.WARNING.intValue() && record.getThrown() != null) {
                    lastSevere = record;
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        this.lobby = new HostServerInfo(this, "lobby", new InetSocketAddress("127.0.0.1", 25566));
        servers.put(lobby.getName(), lobby);
        this.pluginManager = new PluginManager(this);
    }

    HostScheduler hostScheduler() {
        return scheduler;
    }

    // ---- what standard input does

    HostPlayer join(String name) throws InterruptedException {
        HostPlayer player;
        synchronized (players) {
            if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
                return null;
            }
            player = new HostPlayer(this, name);
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        CountDownLatch done = new CountDownLatch(1);
        PostLoginEvent event = new PostLoginEvent(player, lobby, (result, error) -> done.countDown());
        pluginManager.callEvent(event);
        if (!done.await(10, TimeUnit.SECONDS)) {
            logger.warning("PostLoginEvent for " + name + " still has intents pending");
        }
        ServerInfo target = event.getTarget() != null ? event.getTarget() : lobby;
        player.connect(target);
        return player;
    }

    void quit(HostPlayer player) {
        if (!player.isConnected()) {
            return;
        }
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        synchronized (players) {
            players.remove(player.getName().toLowerCase(Locale.ROOT));
        }
        player.setConnected(false);
    }

    HostPlayer online(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A line the player sent: ChatEvent first, then a proxy command, else on to the backend. */
    void chat(HostPlayer player, String message) {
        ChatEvent event = new ChatEvent(player, player.getServer(), message);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String text = event.getMessage();
        if (text.startsWith("/") && pluginManager.dispatchCommand(player, text.substring(1))) {
            return;
        }
        player.chat(text);
    }

    void consoleCommand(String commandLine) {
        if (!pluginManager.dispatchCommand(console, commandLine)) {
            console.sendMessage("Command not found");
        }
    }

    // ---- ProxyServer

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "stub-host";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return "<translation '" + name + "' missing>";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return online(name);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer p : getPlayers()) {
            if (p.getUniqueId().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.unmodifiableMap(servers);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return configurationAdapter;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        this.configurationAdapter = adapter;
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return reconnectHandler;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        this.reconnectHandler = handler;
    }

    @Override
    public void stop() {
        stop("Proxy restarting.");
    }

    @Override
    public void stop(String reason) {
        stopRequested = true;
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.unmodifiableCollection(channels);
    }

    @Override
    public String getGameVersion() {
        return "1.21";
    }

    @Override
    public int getProtocolVersion() {
        return 767;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return new HostServerInfo(this, name, address);
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return new HostServerInfo(this, name, (InetSocketAddress) address);
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return getPlayers().size();
    }

    @Override
    public void broadcast(String message) {
        for (ProxiedPlayer p : getPlayers()) {
            p.sendMessage(message);
        }
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        broadcast(BaseComponent.toLegacyText(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(message.toLegacyText());
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        ProxiedPlayer exact = getPlayer(partialName);
        if (exact != null) {
            return Collections.singleton(exact);
        }
        List<ProxiedPlayer> out = new ArrayList<>();
        for (ProxiedPlayer p : getPlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(partialName.toLowerCase(Locale.ROOT))) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public Title createTitle() {
        return null;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }
}
