// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

/** Receives plug-in messages on a registered incoming channel. */
public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
