/*
 * Adapts a Bukkit Server to the ChannelRegistry2 interface. It lists installed plugins with their
 * versions, authors and code locations, and looks plugins up by name. It resolves players to
 * RemoteChatPeer objects through PlayerDataManager, passing along the plugin and server held here,
 * while findById and all() both go through findByObject. The remaining calls hand work straight to
 * the server, such as shutdown, or to DynamicCommandRegistrar for command registration.
 */
package com.prisarel.chat;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.Getter;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class BukkitPlatform implements ChannelRegistry2 {

    private final BukkitPluginBootstrap plugin;
    @Getter
    private final MessageConsumer consumer;
    private final Server server;

    public BukkitPlatform(BukkitPluginBootstrap plugin, Server server, MessageConsumer consumer) {
        this.plugin = plugin;
        this.server = server;
        this.consumer = consumer;
    }

    @Override
    public ChatInfo[] listEntries() {
        org.bukkit.plugin.Plugin[] plugins = this.server.getPluginManager().getPlugins();

        // The array is sized to the plugin count and each loop pass fills exactly one slot, so no
        // entry is left null.
        ChatInfo[] entries = new ChatInfo[plugins.length];
        int cursor = 0;

        for (org.bukkit.plugin.Plugin p : plugins) {
            org.bukkit.plugin.PluginDescriptionFile desc = p.getDescription();
            // Stays null when the code location can't be resolved; any exception from FileChecksum
            // is swallowed so that one plugin can't stop the whole listing.
            Path source = null;
            try {
                source = FileChecksum.getCodeLocation(p.getClass()).toPath();
            } catch (Exception ignored) {
            }
            entries[cursor++] = new ChatInfo(p.getName(), desc.getVersion(), desc.getAuthors(), source);
        }

        return entries;
    }

    @Override
    public Collection<RemoteChatPeer> all() {
        return ChatUtils.getOnlinePlayers2().stream()
                .map(this::findByObject)
                .collect(Collectors.toList());
    }

    @Override
    public RemoteChatPeer findByObject(Object object) {
        return PlayerDataManager.get(this.plugin, this.server, object);
    }

    @Override
    public RemoteChatPeer findByName(String name) {
        return PlayerDataManager.get(this.plugin, this.server, name);
    }

    @Override
    public RemoteChatPeer findById(UUID id) {
        Player player = this.server.getPlayer(id);
        // Offline or unknown ids give null rather than a peer.
        return player != null ? this.findByObject(player) : null;
    }

    @Override
    public void reset() {
        server.shutdown();
    }

    @Override
    public Lifecycle createLifecycle(AbstractChatCommand<?> command) {
        return new DynamicCommandRegistrar(this.server, command);
    }

    @Override
    public boolean contains(String key) {
        return this.server.getPluginManager().getPlugin(key) != null;
    }

    @Override
    public @Nullable ChatLine lookupOrNull(String key) {
        org.bukkit.plugin.Plugin plugin = this.server.getPluginManager().getPlugin(key);
        if (plugin == null) return null;
        org.bukkit.plugin.PluginDescriptionFile description = plugin.getDescription();
        return new ChatLine(plugin.getName(), description != null ? description.getVersion() : null, plugin);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T supply() {
        return (T) this.server;
    }
}
