/*
 * Implements PlayerRegistry over a Bukkit Server. User lookups wrap server players or names
 * through PlayerAdapter, passing along the AsyncScheduler field. The plugin-related methods read
 * the server's plugin manager instead. Every field is final and set once by the Lombok-generated
 * constructor, and the settings listener is exposed only through its generated getter.
 */
package com.prisarel.chat;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The generated constructor takes the three final fields in declaration order: scheduler, server,
 * then settings.
 */
@RequiredArgsConstructor
public class BukkitPlatform implements PlayerRegistry {

    private final AsyncScheduler registry;
    private final Server server;
    @Getter private final MessageListener settings;

    @Override
    public PluginLifecycle register(ChatService<?> service) {
        return new CommandRegistrar(server, service);
    }

    @Override
    public ChatUser adapt(Object player) {
        return PlayerAdapter.of(registry, server, player);
    }

    @Override
    public PluginInfo[] getPlayerArray() {
        // Builds one PluginInfo per plugin the manager reports, so the result has exactly as many
        // slots as there are loaded plugins.
        Plugin[] plugins = server.getPluginManager().getPlugins();
        PluginInfo[] pluginInfos = new PluginInfo[plugins.length];
        int i = 0;
        for (Plugin plugin : plugins) {
            PluginDescriptionFile description = plugin.getDescription();
            Path path = null;
            // If the code location cannot be found or converted to a Path, the exception is
            // swallowed and the entry is still added with a null path.
            try {
                path = FileCopier.getCodeLocation(plugin.getClass()).toPath();
            } catch (Exception ignored) {}
            pluginInfos[i++] = new PluginInfo(plugin.getName(), description.getVersion(), description.getAuthors(), path);
        }
        return pluginInfos;
    }

    @Override
    public ChatUser getByName(String nick) {
        return PlayerAdapter.of(registry, server, nick);
    }

    @Override
    public ChatUser getByUuid(UUID uuid) {
        Player player = server.getPlayer(uuid);
        // Returns null when no online player has this UUID, rather than adapting an absent player.
        return player != null ? adapt(player) : null;
    }

    @Override
    public boolean containsName(String nick) {
        // Checks the plugin manager, not the player list, so the answer depends on whether a
        // plugin by this name is loaded.
        return server.getPluginManager().getPlugin(nick) != null;
    }

    @Override
    public <T> T getTask() {
        // Unchecked cast of the Bukkit Server to whatever type the caller expects; a wrong
        // expected type fails only where the caller uses the result.
        return (T) server;
    }

    @Nullable
    @Override
    public ChatMessage getPlayerData(String nick) {
        Plugin plugin = server.getPluginManager().getPlugin(nick);
        if (plugin == null) {
            return null;
        }
        PluginDescriptionFile description = plugin.getDescription();
        // A missing description yields a null version instead of an exception; the plugin object
        // itself is carried along.
        return new ChatMessage(plugin.getName(), description != null ? description.getVersion() : null, plugin);
    }

    @Override
    public void reload() {
        // Stops the whole server through Server.shutdown.
        server.shutdown();
    }

    @Override
    public Collection<ChatUser> getAllPlayers() {
        // Adapts each player from ServerBridge into a ChatUser and collects them into a new list.
        return ServerBridge.fetchOnlinePlayers().stream().map(this::adapt).collect(Collectors.toList());
    }
}
