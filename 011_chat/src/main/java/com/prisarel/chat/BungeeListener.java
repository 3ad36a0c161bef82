/*
 * Registers the implementing object as a BungeeCord event listener with the proxy's plugin manager
 * when accept receives a PluginHost, using that host's owning plugin.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface BungeeListener extends ChannelTargetArray, Listener {

    @Override
    default void accept(Object pluginContainer) {
        Plugin plugin = ((PluginHost)pluginContainer).getOwner();
        plugin.getProxy().getPluginManager().registerListener(plugin, this);
    }
}
