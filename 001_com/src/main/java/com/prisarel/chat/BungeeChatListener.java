/*
 * Implements the generic register hook for BungeeCord: the argument is treated as the owning
 * Plugin, and this object is registered with the proxy's plugin manager as an event Listener.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Bungeecord event registrar
 */
public interface BungeeChatListener extends ChatEventSupport, Listener {

    @Override
    default <T> void register(T t) {
        // The cast assumes callers pass a Plugin; any other type throws ClassCastException before
        // anything is registered.
        Plugin plugin = (Plugin) t;
        plugin.getProxy().getPluginManager().registerListener(plugin, this);
    }

}
