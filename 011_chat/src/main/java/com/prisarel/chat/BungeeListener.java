package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Bungee flavour of the listener; registers itself with the proxy's plugin manager.
 */
public interface BungeeListener extends ChannelTargetArray, Listener {

    @Override
    default void registerListener2(Object pluginContainer) {
        // The container must be a PluginHost, or the cast throws.
        Plugin plugin = ((PluginHost)pluginContainer).getBungeeLoader();
        plugin.getProxy().getPluginManager().registerListener(plugin, this);
    }
}
