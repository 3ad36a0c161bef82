package com.prisarel.chat;

import java.util.Iterator;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Listener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * The plugin-message channels of a plug-in of the older form: registers a channel with its
 * listener on the platform the plug-in runs on, and sends action messages (an action and its
 * strings, written by {@link BinaryReader#buildStrings}) over it. A server sends through any online
 * player; a proxy sends to every server.
 */
public class LegacyPluginChannelManager {

    private final PlatformPlugin<?> plugin;

    public LegacyPluginChannelManager(PlatformPlugin<?> plugin) {
        this.plugin = plugin;
    }

    public void register(String channel, Object listener) {
        Object original = plugin.original();
        if (original instanceof Plugin) {
            Plugin bukkitPlugin = (Plugin) original;
            Bukkit.getMessenger().registerOutgoingPluginChannel(bukkitPlugin, channel);
            if (listener instanceof PluginMessageListener) {
                Bukkit.getMessenger().registerIncomingPluginChannel(bukkitPlugin, channel, (PluginMessageListener) listener);
            }
        } else if (original instanceof net.md_5.bungee.api.plugin.Plugin) {
            net.md_5.bungee.api.plugin.Plugin proxyPlugin = (net.md_5.bungee.api.plugin.Plugin) original;
            proxyPlugin.getProxy().registerChannel(channel);
            if (listener instanceof Listener) {
                proxyPlugin.getProxy().getPluginManager().registerListener(proxyPlugin, (Listener) listener);
            }
        }
    }

    /** Sends the action with its strings; false when there is no way to send it now. */
    public boolean sendMessage(String channel, String action, String[] data) {
        byte[] bytes = BinaryReader.buildStrings(action, data);
        Object original = plugin.original();
        if (original instanceof Plugin) {
            Iterator<? extends Player> players = Bukkit.getOnlinePlayers().iterator();
            if (!players.hasNext()) {
                return false;
            }
            players.next().sendPluginMessage((Plugin) original, channel, bytes);
            return true;
        } else if (original instanceof net.md_5.bungee.api.plugin.Plugin) {
            for (ServerInfo server : ((net.md_5.bungee.api.plugin.Plugin) original).getProxy().getServers().values()) {
                server.sendData(channel, bytes, false);
            }
            return true;
        }
        return false;
    }
}
