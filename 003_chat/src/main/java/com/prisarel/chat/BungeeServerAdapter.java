/*
 * Adapts a BungeeCord ProxyServer to the PlayerManager interface used by the chat code. Player
 * lookups by UUID and the full online list both go through findPlayer, which hands the proxy and
 * the raw player to PlayerLookup to get a ChatTarget. The proxy's plugin manager backs hasPlayer
 * and getChannels, and the MessageConsumer given at construction is returned unchanged by
 * getSettings.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;

public class BungeeServerAdapter implements PlayerManager {

    private final ProxyServer proxy;
    private final MessageConsumer config;

    public BungeeServerAdapter(final ProxyServer proxy, final MessageConsumer config) {
        this.proxy = proxy;
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap() {
        // The cast is unchecked, so a caller expecting anything other than ProxyServer or one of
        // its supertypes gets a ClassCastException at its own call site.
        return (T) proxy;
    }

    @Override
    public ChatTarget getPlayerByUuid(final UUID uuid) {
        ProxiedPlayer player = proxy.getPlayer(uuid);
        // An offline or unknown UUID gives null here instead of passing null on to findPlayer.
        return player != null ? findPlayer(player) : null;
    }

    @Override
    public ChatTarget findPlayer(final Object original) {
        return PlayerLookup.wrap(proxy, original);
    }

    // Checks whether a plugin with the given name is loaded on the proxy.
    @Override
    public boolean hasPlayer(final String name) {
        return proxy.getPluginManager().getPlugin(name) != null;
    }

    @Override
    public Collection<ChatTarget> getPlayers() {
        // Builds a new list with one ChatTarget per online player, in the order the proxy's
        // collection iterates.
        return proxy.getPlayers()
                .stream()
                .map(this::findPlayer)
                .collect(Collectors.toList());
    }

    // Stops the whole proxy.
    @Override
    public void reload() {
        proxy.stop();
    }

    @Override
    public ChatTarget getPlayerByName(String name) {
        return PlayerLookup.findByName(proxy, name);
    }

    @Override
    public MessageConsumer getSettings() {
        return config;
    }

    @Override
    public PluginLifecycle createScheduler(ChatCommandBase<?> chatCommand) {
        return new BungeeCommandAdapter(proxy, chatCommand);
    }

    @Override
    public ModuleInfo[] getChannels() {
        PluginManager pluginManager = proxy.getPluginManager();
        Collection<Plugin> plugins = pluginManager.getPlugins();
        // Sized from the plugin count read once, then filled by a running index in iteration
        // order.
        ModuleInfo[] channelInfos = new ModuleInfo[plugins.size()];
        int index = 0;
        for (Plugin plugin : plugins) {
            PluginDescription desc = plugin.getDescription();
            File file = plugin.getFile();
            // The single author is wrapped in a one-element list, and the path is null when the
            // plugin reports no file.
            channelInfos[index++] = new ModuleInfo(desc.getName(), desc.getVersion(), CollectionUtil.listOf(new String[] {desc.getAuthor()}), file != null ? file.toPath() : null);
        }
        return channelInfos;
    }
}
