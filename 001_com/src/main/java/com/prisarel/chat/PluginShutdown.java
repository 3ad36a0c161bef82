package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * Shuts a proxy plug-in down while the proxy keeps running: the proxy cannot unload a plug-in, so
 * its listeners, commands and tasks are taken away and it is disabled.
 */
public final class PluginShutdown {

    private PluginShutdown() {
    }

    public static void shutdown(Plugin plugin) {
        PluginManager manager = plugin.getProxy().getPluginManager();
        manager.unregisterListeners(plugin);
        manager.unregisterCommands(plugin);
        plugin.getProxy().getScheduler().cancel(plugin);
        plugin.onDisable();
    }
}
