/*
 * Adapts a Bukkit Server to the ChatHandler interface so chat code can reach players, plugins and
 * commands without touching Bukkit types directly. Player lookups by id, name or raw object all
 * end in BukkitPlayer factories bound to the same server. The PendingConnection given to the
 * constructor is kept as is and returned unchanged.
 */
package com.prisarel.chat;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class BukkitServerBridge implements ChatHandler {

    private final Server server;
    private final PendingConnection pluginStorage;

    public BukkitServerBridge(Server server, PendingConnection pluginStorage) {
        this.server = server;
        this.pluginStorage = pluginStorage;
    }

    /**
     * Asks Bukkit for an online player with this id and wraps it only when one is found, so an
     * unknown or offline id yields null.
     */
    @Override
    public ChatPlayer getPlayerByUniqueId(UUID uniqueId) {
        Player player = server.getPlayer(uniqueId);
        return player != null ? getPlayerByObject(player) : null;
    }

    @Override
    public PendingConnection getPlugin2() {
        return pluginStorage;
    }

    /**
     * Builds one ChatInfo per plugin loaded in the plugin manager, in the order the manager
     * returns them, so the array length always equals the plugin count.
     */
    @Override
    public ChatInfo[] getServers() {
        Plugin[] plugins = server.getPluginManager().getPlugins();
        ChatInfo[] chatInfos = new ChatInfo[plugins.length];
        int index = 0;
        for (Plugin plugin : plugins) {
            PluginDescriptionFile description = plugin.getDescription();
            // Stays null when the class location lookup throws, so a plugin whose jar cannot be
            // resolved still gets an entry, just without a path.
            Path path = null;
            try {
                path = FileUtils.getClassLocation(plugin.getClass()).toPath();
            } catch (Exception ignored) {}

            chatInfos[index++] = new ChatInfo(plugin.getName(), description.getVersion(), description.getAuthors(), path);
        }
        return chatInfos;
    }

    @Override
    public void refresh() {
        server.shutdown();
    }

    @Override
    public ChatPlayer getPlayerByName(String name) {
        return BukkitPlayer.forName(server, name);
    }

    @Override
    public boolean hasPlayer(String name) {
        return server.getPluginManager().getPlugin(name) != null;
    }

    /**
     * The cast is unchecked: the caller picks T, and a type other than the server's type fails
     * with ClassCastException where the result is assigned.
     */
    @Override
    public <T> T getValue() {
        return (T) server;
    }

    @Override
    public ChatLifecycle createLifecycle(AbstractChatCommand<?> command) {
        return new ChatCommandHandler(server, command);
    }

    /**
     * Each entry from the online player source goes through getPlayerByObject, and the result is a
     * new list.
     */
    @Override
    public Collection<ChatPlayer> getPlayers() {
        return ServerUtils.getOnlinePlayers2().stream().map(this::getPlayerByObject).collect(Collectors.toList());
    }

    @Override
    public ChatPlayer getPlayerByObject(Object object) {
        return BukkitPlayer.forObject(server, object);
    }
}
