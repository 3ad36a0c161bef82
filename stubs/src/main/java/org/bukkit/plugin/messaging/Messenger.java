// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin.messaging;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The server's plug-in message channels. */
public interface Messenger {
    boolean isReservedChannel(String channel);

    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    void unregisterOutgoingPluginChannel(Plugin plugin, String channel);

    void unregisterOutgoingPluginChannel(Plugin plugin);

    void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);

    void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);

    void unregisterIncomingPluginChannel(Plugin plugin, String channel);

    void unregisterIncomingPluginChannel(Plugin plugin);

    Set<String> getOutgoingChannels(Plugin plugin);

    Set<String> getIncomingChannels(Plugin plugin);

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);

    boolean isIncomingChannelRegistered(Plugin plugin, String channel);

    /** Hands a message that arrived from a player's connection to the listeners of its channel. */
    void dispatchIncomingMessage(Player source, String channel, byte[] message);
}
