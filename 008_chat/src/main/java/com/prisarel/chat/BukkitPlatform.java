/*
 * Adapts a Bukkit Server to the PlayerRegistry interface. Player lookups and the online-player
 * list are wrapped as ChatUser objects through ChatPlayer.of. The other methods expose the server
 * itself, describe the loaded plugins, check for a plugin by name, shut the server down, or build
 * a ChatCommand lifecycle. The server and text setter are set once by the Lombok-generated
 * constructor and shared by every method; there is no other state.
 */
package com.prisarel.chat;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

@RequiredArgsConstructor
public class BukkitPlatform implements PlayerRegistry {

    private final Server server;

    @Getter
    private final TextSetter textSetter;

    @Override
    public <T> T provide() {
        // Unchecked cast: the caller's target type must be Server or a supertype of it, otherwise
        // a ClassCastException appears at the caller's assignment.
        return (T) server;
    }

    @Override
    public ChatUser getPlayerByUuid(UUID uuid) {
        Player player = server.getPlayer(uuid);
        // An unknown or offline UUID yields null rather than a wrapper.
        return player != null ? getPlayerByObject(player) : null;
    }

    @Override
    public ChatUser getPlayerByName(String name) {
        return ChatPlayer.of(server, name);
    }

    public PluginInfo[] getGroups() {
        Plugin[] plugins = server.getPluginManager().getPlugins();
        PluginInfo[] pluginInfos = new PluginInfo[plugins.length];
        int i = 0;
        for (Plugin plugin : plugins) {
            PluginDescriptionFile description = plugin.getDescription();
            Path path;
            try {
                path = FileUtils.getClassLocation(plugin.getClass()).toPath();
            } catch (Exception ignored) {
                // An unresolvable class location still produces an entry with a null path, so the
                // array length always equals the plugin count.
                path = null;
            }
            pluginInfos[i++] = new PluginInfo(plugin.getName(), description.getVersion(), description.getAuthors(), path);
        }
        return pluginInfos;
    }

    @Override
    public boolean hasPlayer(String name) {
        // True when a plugin with this name is loaded; online players are not consulted.
        return server.getPluginManager().getPlugin(name) != null;
    }

    @Override
    public Collection<ChatUser> getPlayers() {
        return server.getOnlinePlayers().stream()
                .map(this::getPlayerByObject)
                .collect(Collectors.toList());
    }

    @Override
    public ChatUser getPlayerByObject(Object obj) {
        return ChatPlayer.of(server, obj);
    }

    @Override
    public void clear() {
        // Stops the whole server, not only this registry.
        server.shutdown();
    }

    @Override
    public Lifecycle getLifecycle(ChatBaseHelper<?> commandBase) {
        return new ChatCommand(server, commandBase);
    }

    /**
     * The registry's array form of the online players.
     */
    @Override
    public ChatUser[] getPlayerArray() {
        return getPlayers().toArray(new ChatUser[0]);
    }
}
