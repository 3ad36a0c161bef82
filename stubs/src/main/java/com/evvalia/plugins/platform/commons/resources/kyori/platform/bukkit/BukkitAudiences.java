// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
// (its copy of Kyori adventure-platform-bukkit, relocated)
package com.evvalia.plugins.platform.commons.resources.kyori.platform.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** Sends Adventure text to the senders of a Bukkit server on behalf of one plug-in. */
public final class BukkitAudiences {
    private final Plugin plugin;
    private boolean closed;

    private BukkitAudiences(Plugin plugin) {
        this.plugin = plugin;
    }

    public static BukkitAudiences create(Plugin plugin) {
        return new BukkitAudiences(plugin);
    }

    public void sendMessage(CommandSender sender, String legacyText) {
        if (!closed) sender.sendMessage(legacyText);
    }

    public void close() {
        closed = true;
    }
}
