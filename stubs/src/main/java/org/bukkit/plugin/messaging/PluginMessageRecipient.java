// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin.messaging;

import java.util.Set;

import org.bukkit.plugin.Plugin;

/** Something plug-in messages can be sent through. */
public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);

    Set<String> getListeningPluginChannels();
}
