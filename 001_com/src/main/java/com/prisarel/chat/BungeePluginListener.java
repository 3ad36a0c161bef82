/*
 * Registers this listener through a BungeeCord plugin's manager; registerWith casts its argument
 * to Plugin, so any other object throws.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public interface BungeePluginListener extends ChatEventSupport, Listener {
    @Override
    default <T> void registerWith(T t) {
        Plugin plugin = (Plugin) t;
        plugin.getProxy().getPluginManager().registerListener(plugin, this);
    }
}
