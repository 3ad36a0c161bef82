/*
 * Adapts a BungeeCord proxy to ChannelRegistry2. Plugin queries go through the proxy's plugin
 * manager. Player lookups use the proxy's player list, and ConnectionHolder.create wraps each
 * result together with the host. The host, proxy and settings are final fields set by the
 * generated constructor and shared by every method.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

@AllArgsConstructor
public class BungeeServerBridge implements ChannelRegistry2 {

    private final PluginHost host;
    private final ProxyServer proxy;
    private final MessageConsumer settings;

    @Override
    public ChatInfo[] listEntries() {
        Collection<Plugin> plugins = proxy.getPluginManager().getPlugins();
        // The array is sized from the same collection that is then iterated, so each plugin fills
        // exactly one slot. The author is wrapped as a one-element collection, and the path is
        // null for a plugin without a file.
        ChatInfo[] result = new ChatInfo[plugins.size()];
        int i = 0;
        for (Plugin plugin : plugins) {
            PluginDescription description = plugin.getDescription();
            File file = plugin.getFile();
            result[i++] = new ChatInfo(
                    description.getName(),
                    description.getVersion(),
                    CollectionUtil.of(new String[]{description.getAuthor()}),
                    file != null ? file.toPath() : null
            );
        }
        return result;
    }

    @Override
    public RemoteChatPeer findByName(String name) {
        return ConnectionHolder.create(host, proxy, name);
    }

    @Override
    public RemoteChatPeer findByObject(Object object) {
        return ConnectionHolder.create(host, proxy, object);
    }

    @Override
    public Collection<RemoteChatPeer> all() {
        // Each connected player is passed through findByObject, giving one peer per player.
        return proxy.getPlayers().stream()
                .map(this::findByObject)
                .collect(Collectors.toList());
    }

    @Override
    public boolean contains(String name) {
        return proxy.getPluginManager().getPlugin(name) != null;
    }

    @Override
    @Nullable
    public ChatLine lookupOrNull(String name) {
        Plugin plugin = proxy.getPluginManager().getPlugin(name);
        if (plugin == null) {
            return null;
        }

        PluginDescription description = plugin.getDescription();
        // Returns null both when no plugin has this name and when the plugin has no description.
        return description == null ? null :new ChatLine(description.getName(), description.getVersion(), plugin);
    }

    @Override
    public Lifecycle find(AbstractChatCommand<?> command) {
        return new BungeeProxyCommand(proxy, command);
    }

    @Override
    public void reset() {
        proxy.stop();
    }

    @Override
    public <T> T supply() {
        // This is an unchecked cast, so the caller's type argument decides the result type. Asking
        // for a type the proxy is not fails with ClassCastException at the caller.
        return (T) proxy;
    }

    @Override
    public MessageConsumer getSettings() {
        return settings;
    }

    @Override
    public RemoteChatPeer findById(UUID uuid) {
        ProxiedPlayer player = proxy.getPlayer(uuid);
        // Returns null when no player with this UUID is connected to the proxy.
        return player != null ? findByObject(player) : null;
    }
}
